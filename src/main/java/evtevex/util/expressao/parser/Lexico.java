/*
 * Splits a report expression into tokens on demand. Each getProxToken call skips whitespace,
 * records where the token starts, and picks a branch by its first character: identifier or
 * keyword, integer or decimal, quoted text, or a one- or two-character operator. The only state is
 * the read position pos, which moves past every token returned, so calls must go in sequence on
 * one instance. Lexical errors are not thrown; they are flagged on the returned token, and
 * scanning can go on from the position after it.
 */
package evtevex.util.expressao.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Analisador léxico das expressões de relatório. Cada chamada a getProxToken devolve o próximo
 * token; no fim da expressão devolve sempre NULO.
 */
public class Lexico {

    /**
     * Keywords are keyed in lower case and the lexeme is lower-cased before lookup, so "SE", "Se"
     * and "se" all give Token.SE; any word not listed here becomes an IDENT.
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
        PALAVRAS.put("somatorio", Token.SOMATORIO);
        PALAVRAS.put("somatorioavancado", Token.SOMATORIO_AVANCADO);
        PALAVRAS.put("media", Token.MEDIA);
        PALAVRAS.put("contem", Token.CONTEM);
        PALAVRAS.put("caracter", Token.CARACTER);
        PALAVRAS.put("caracteresc", Token.CARACTERESC);
        PALAVRAS.put("verdadeiro", Token.VERDADEIRO);
        PALAVRAS.put("falso", Token.FALSO);
        PALAVRAS.put("e", Token.E);
        PALAVRAS.put("ou", Token.OU);
    }

    private final String exp;
    private int pos = 0;

    /**
     * tamTab is accepted for the callers; this Token keeps only the offset, not line and column.
     */
    public Lexico(String exp, int tamTab) {
        // A null expression is treated as empty, so the first call returns NULO.
        this.exp = (exp == null ? "" : exp);
    }

    public Token getProxToken() {
        while (pos < exp.length() && Character.isWhitespace(exp.charAt(pos))) {
            pos++;
        }
        Token tok = new Token();
        // The offset is taken after the whitespace is skipped, so it points at the token's first
        // character, or at the length at the end. Once pos reaches the length it no longer moves,
        // so every later call returns another NULO token, whose lexema is not set here.
        tok.pos = pos;
        if (pos >= exp.length()) {
            tok.id = Token.NULO;
            return tok;
        }
        int ini = pos;
        char c = exp.charAt(pos);
        // Identifiers follow Java identifier rules, so '_' and '$' can start one and digits can
        // follow.
        if (Character.isJavaIdentifierStart(c)) {
            pos++;
            while (pos < exp.length() && Character.isJavaIdentifierPart(exp.charAt(pos))) {
                pos++;
            }
            tok.lexema = exp.substring(ini, pos);
            Integer palavra = PALAVRAS.get(tok.lexema.toLowerCase());
            tok.id = (palavra == null ? Token.IDENT : palavra.intValue());
        } else if (Character.isDigit(c)) {
            pos++;
            while (pos < exp.length() && Character.isDigit(exp.charAt(pos))) {
                pos++;
            }
            tok.id = Token.INTEIRO;
            // Decimal separator: comma or dot, followed by at least one digit ("3,5").
            if (pos + 1 < exp.length() && (exp.charAt(pos) == ',' || exp.charAt(pos) == '.')
                    && Character.isDigit(exp.charAt(pos + 1))) {
                // The separator and the digit after it are consumed together. "3,5" gives DECIMAL
                // "3,5", while "3," followed by a non-digit stays INTEIRO "3" and the comma
                // becomes an invalid-character error on the next call; "1.2.3" gives DECIMAL "1.2"
                // and then an error for the second dot.
                pos += 2;
                while (pos < exp.length() && Character.isDigit(exp.charAt(pos))) {
                    pos++;
                }
                tok.id = Token.DECIMAL;
            }
            tok.lexema = exp.substring(ini, pos);
        } else if (c == '"') {
            // Text has no escape: it ends at the next double quote, and the lexema keeps both
            // quotes.
            int fim = exp.indexOf('"', pos + 1);
            if (fim < 0) {
                // An unterminated text consumes the rest of the expression and is flagged as a
                // lexical error, so the following call returns NULO.
                pos = exp.length();
                tok.lexema = exp.substring(ini);
                erro(tok, "Texto sem aspas de fechamento");
            } else {
                // The quotes count toward the length, so "e" has length 3 and becomes CHAR, while
                // empty quotes (length 2) or "ab" (length 4) are TEXTO.
                pos = fim + 1;
                tok.lexema = exp.substring(ini, pos);
                // One character between the quotes is a caractere ("e"), anything else a texto.
                tok.id = (tok.lexema.length() == 3 ? Token.CHAR : Token.TEXTO);
            }
        } else {
            pos++;
            // The lexema defaults to the single character; the two-character operators below
            // overwrite it.
            tok.lexema = String.valueOf(c);
            switch (c) {
                case '(': tok.id = Token.ABRE; break;
                case ')': tok.id = Token.FECHA; break;
                case ';': tok.id = Token.PONTO_VIRGULA; break;
                case '+': tok.id = Token.MAIS; break;
                case '-': tok.id = Token.MENOS; break;
                case '*': tok.id = Token.MULTI; break;
                case '/': tok.id = Token.DIV; break;
                case '=': tok.id = Token.IGUAL; break;
                case '<':
                    tok.id = Token.MENOR;
                    // '<' looks one character ahead: "<=" gives MENOR_IGUAL and "<>" gives
                    // DIFERENTE, each consuming both characters; anything else leaves MENOR.
                    if (pos < exp.length() && exp.charAt(pos) == '=') {
                        tok.id = Token.MENOR_IGUAL;
                        pos++;
                    } else if (pos < exp.length() && exp.charAt(pos) == '>') {
                        tok.id = Token.DIFERENTE;
                        pos++;
                    }
                    tok.lexema = exp.substring(ini, pos);
                    break;
                case '>':
                    tok.id = Token.MAIOR;
                    if (pos < exp.length() && exp.charAt(pos) == '=') {
                        tok.id = Token.MAIOR_IGUAL;
                        pos++;
                    }
                    tok.lexema = exp.substring(ini, pos);
                    break;
                default:
                    // Any other character, such as ',' or '!', was already consumed by pos++
                    // above, so the error token covers that one character and the next call
                    // resumes after it.
                    erro(tok, "Caractere \"" + c + "\" inválido");
            }
        }
        return tok;
    }

    private void erro(Token tok, String desc) {
        // Errors are recorded only as fields on the token, so the caller has to check erro on
        // every token.
        tok.erro = true;
        tok.tipoErro = Token.TP_LEXICO;
        tok.erroDesc = desc;
    }
}
