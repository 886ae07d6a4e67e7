/*
 * Turns an expression string into tokens on demand. Each getProxToken call skips whitespace and
 * records the token's start offset, line and column. It then reads one identifier or keyword,
 * integer or decimal, quoted text, or one- or two-character operator. pos changes only inside
 * avancar, which keeps linha and coluna in step with it. A lexical error is marked on the returned
 * token instead of being thrown, and the offending character is consumed, so the caller can keep
 * calling.
 */
package evtevex.laboratorio.configurador.expressao;

import java.util.HashMap;
import java.util.Map;

/**
 * Analisador léxico das expressões do configurador de exames. Cada chamada a getProxToken
 * devolve o próximo token; no fim da expressão devolve sempre NULO.
 */
public class Lexico {

	/**
	 * Keys are lowercase and lookups lowercase the lexeme, so "SE", "Se" and "se" all give
	 * Token.SE; a lone identifier "e" is always the keyword E.
	 */
	private static final Map<String, Integer> PALAVRAS = new HashMap<String, Integer>();

	static {
		PALAVRAS.put("se", Token.SE);
		PALAVRAS.put("copia", Token.COPIA);
		PALAVRAS.put("vazio", Token.VAZIO);
		PALAVRAS.put("zero", Token.ZERO);
		PALAVRAS.put("data", Token.DATA);
		PALAVRAS.put("extenso", Token.EXTENSO);
		PALAVRAS.put("numero", Token.NUMERO);
		PALAVRAS.put("somadata", Token.SOMADATA);
		PALAVRAS.put("tamanho", Token.TAMANHO);
		PALAVRAS.put("e", Token.E);
		PALAVRAS.put("ou", Token.OU);
		PALAVRAS.put("log10", Token.LOG10);
		PALAVRAS.put("convertedecimal", Token.CONVERTEDECIMAL);
		PALAVRAS.put("validarnormal", Token.VALIDARNORMAL);
		PALAVRAS.put("contem", Token.CONTEM);
		PALAVRAS.put("raizquadrada", Token.RAIZQUADRADA);
		PALAVRAS.put("limpamascara", Token.LIMPAMASCARA);
		PALAVRAS.put("notacaocientifica", Token.NOTACAOCIENTIFICA);
		PALAVRAS.put("pegavalorcampo", Token.PEGAVALORCAMPO);
	}

	private final String exp;
	private final int tamTab;
	private int pos = 0;
	private int linha = 1;
	private int coluna = 1;

	/**
	 * tamTab is the tab width used to count columns.
	 */
	public Lexico(String exp, int tamTab) {
		// A null expression behaves as empty, so the first call already returns NULO.
		this.exp = (exp == null ? "" : exp);
		this.tamTab = tamTab;
	}

	public Token getProxToken() {
		while (pos < exp.length() && Character.isWhitespace(exp.charAt(pos))) {
			avancar();
		}
		// The position fields are taken after the whitespace skip, so they point at the token's
		// first character.
		Token tok = new Token();
		tok.pos = pos;
		tok.linha = linha;
		tok.coluna = coluna;
		// At the end pos no longer advances, so every further call returns another NULO token.
		if (pos >= exp.length()) {
			tok.id = Token.NULO;
			return tok;
		}
		int ini = pos;
		char c = exp.charAt(pos);
		// Identifiers follow Java rules (letter, '_' or '$' first, then letters or digits):
		// "pegaValorCampo" becomes PEGAVALORCAMPO, while "idade2" stays IDENT.
		if (Character.isJavaIdentifierStart(c)) {
			avancar();
			while (pos < exp.length() && Character.isJavaIdentifierPart(exp.charAt(pos))) {
				avancar();
			}
			tok.lexema = exp.substring(ini, pos);
			Integer palavra = PALAVRAS.get(tok.lexema.toLowerCase());
			tok.id = (palavra == null ? Token.IDENT : palavra.intValue());
		} else if (Character.isDigit(c)) {
			avancar();
			while (pos < exp.length() && Character.isDigit(exp.charAt(pos))) {
				avancar();
			}
			tok.id = Token.INTEIRO;
			// Decimal separator: comma or dot, followed by at least one digit ("3,5").
			if (pos + 1 < exp.length() && (exp.charAt(pos) == ',' || exp.charAt(pos) == '.')
					&& Character.isDigit(exp.charAt(pos + 1))) {
				avancar();
				while (pos < exp.length() && Character.isDigit(exp.charAt(pos))) {
					avancar();
				}
				tok.id = Token.DECIMAL;
			}
			tok.lexema = exp.substring(ini, pos);
		} else if (c == '"') {
			// There is no escape: the next quote always ends the text, and the lexeme keeps both
			// quotes. An unclosed text consumes the rest of the expression and is flagged without
			// setting id here.
			int fim = exp.indexOf('"', pos + 1);
			int ate = (fim < 0 ? exp.length() : fim + 1);
			while (pos < ate) {
				avancar();
			}
			tok.lexema = exp.substring(ini, pos);
			if (fim < 0) {
				erro(tok, "Texto sem aspas de fechamento");
			} else {
				// One character between the quotes is a caractere ("e"), anything else a texto.
				tok.id = (tok.lexema.length() == 3 ? Token.CHAR : Token.TEXTO);
			}
		} else {
			// Consumed before the switch, so even an invalid character advances and the next call
			// resumes after it.
			avancar();
			tok.lexema = String.valueOf(c);
			switch (c) {
			case '(': tok.id = Token.ABRE; break;
			case ')': tok.id = Token.FECHA; break;
			case ';': tok.id = Token.PONTO_VIRGULA; break;
			case '+': tok.id = Token.MAIS; break;
			case '-': tok.id = Token.MENOS; break;
			case '*': tok.id = Token.MULTI; break;
			case '/': tok.id = Token.DIV; break;
			case '^': tok.id = Token.EXPOENTE; break;
			case '=': tok.id = Token.IGUAL; break;
			// "<=" gives MENOR_IGUAL and "<>" gives DIFERENTE; with a space between them, "< ="
			// yields MENOR followed by IGUAL.
			case '<':
				tok.id = Token.MENOR;
				if (pos < exp.length() && exp.charAt(pos) == '=') {
					tok.id = Token.MENOR_IGUAL;
					avancar();
				} else if (pos < exp.length() && exp.charAt(pos) == '>') {
					tok.id = Token.DIFERENTE;
					avancar();
				}
				// Recomputed so that a two-character operator keeps both characters in the lexeme.
				tok.lexema = exp.substring(ini, pos);
				break;
			case '>':
				tok.id = Token.MAIOR;
				if (pos < exp.length() && exp.charAt(pos) == '=') {
					tok.id = Token.MAIOR_IGUAL;
					avancar();
				}
				tok.lexema = exp.substring(ini, pos);
				break;
			default:
				erro(tok, "Caractere \"" + c + "\" inválido");
			}
		}
		return tok;
	}

	/**
	 * Moves one character, keeping line and column; a tab moves the column to the next tab stop.
	 */
	private void avancar() {
		// Example with tamTab 4: a tab at column 2 moves to column 5 (2 + 4 - 1), and one at
		// column 5 moves to column 9. With tamTab 0 or less, a tab counts as one column.
		char c = exp.charAt(pos++);
		if (c == '\n') {
			linha++;
			coluna = 1;
		} else if (c == '\t' && tamTab > 0) {
			coluna += tamTab - ((coluna - 1) % tamTab);
		} else {
			coluna++;
		}
	}

	/**
	 * Only marks the token; the caller must check tok.erro, because nothing stops scanning here.
	 */
	private void erro(Token tok, String desc) {
		tok.erro = true;
		tok.tipoErro = Token.TP_LEXICO;
		tok.erroDesc = desc;
	}
}
