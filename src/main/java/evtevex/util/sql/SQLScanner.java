/*
 * Splits SQL text into tokens, one call at a time, for highlighting. Each proximo call skips
 * whitespace and then classifies the text at pos as a block or line comment, quoted string,
 * number, word or quoted identifier, single separator, or unknown character. The result goes into
 * the package-visible token, posToken and lexTamanho fields, which the caller reads before the
 * next call. Unterminated comments, strings and quoted identifiers run to the end of the text
 * instead of failing.
 */
package evtevex.util.sql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Analisador léxico simples de SQL, usado para destacar os tokens no editor.
 * A cada chamada de proximo() ficam em token, posToken e lexTamanho o tipo,
 * a posição e o tamanho do próximo token; no fim do texto token é EOF.
 */
class SQLScanner {

    /**
     * Keywords are stored in lower case and words are lower-cased before lookup, so SELECT and
     * Select both match.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "select", "from", "where", "and", "or", "not", "in", "is", "null", "like", "ilike", "between", "exists",
            "insert", "into", "values", "update", "set", "delete", "create", "alter", "drop", "table", "view", "index",
            "sequence", "function", "trigger", "join", "inner", "left", "right", "full", "outer", "cross", "on", "using",
            "as", "distinct", "all", "any", "some", "group", "by", "order", "having", "limit", "offset", "asc", "desc",
            "union", "intersect", "except", "case", "when", "then", "else", "end", "cast", "true", "false", "begin",
            "commit", "rollback", "primary", "foreign", "key", "references", "default", "constraint", "unique",
            "check", "add", "column", "returning", "with", "grant", "revoke", "truncate", "nulls", "first", "last"));

    /**
     * Each of these characters is a token by itself, so "<=" or "||" come out as two separators.
     */
    private static final String SEPARADORES = "(),;.=<>+-*/%|!:[]^~&";

    private final String texto;
    private int pos = 0;

    /**
     * These hold the result of the last proximo call and are valid only until the next one.
     */
    SQLTokens token;
    int posToken;
    int lexTamanho;

    SQLScanner(String texto) {
        this.texto = texto == null ? "" : texto;
    }

    void proximo() {
        int len = texto.length();
        while (pos < len && Character.isWhitespace(texto.charAt(pos))) {
            pos++;
        }
        posToken = pos;
        if (pos >= len) {
            token = SQLTokens.EOF;
            lexTamanho = 0;
            return;
        }
        char c = texto.charAt(pos);
        if (texto.startsWith("/*", pos)) {
            int fim = texto.indexOf("*/", pos + 2);
            pos = fim < 0 ? len : fim + 2;
            token = SQLTokens.COMENTARIO;
        } else if (texto.startsWith("--", pos)) {
            int fim = texto.indexOf('\n', pos);
            // A line comment stops before the newline, which is then skipped as whitespace: "--
            // a\n" gives a comment of length 4.
            pos = fim < 0 ? len : fim;
            token = SQLTokens.COMENTARIO;
        } else if (c == '\'') {
            // '' dentro do texto é um apóstrofo
            pos++;
            while (pos < len) {
                if (texto.charAt(pos) == '\'') {
                    // A doubled apostrophe is stepped over as part of the text, so 'it''s' is one
                    // token of length 7.
                    if (pos + 1 < len && texto.charAt(pos + 1) == '\'') {
                        pos += 2;
                        continue;
                    }
                    pos++;
                    break;
                }
                pos++;
            }
            token = SQLTokens.TEXTO;
        } else if (Character.isDigit(c)) {
            // Digits and dots are taken together without checking their form, so "1.2.3" is one
            // number, while ".5" starts with a separator.
            while (pos < len && (Character.isDigit(texto.charAt(pos)) || texto.charAt(pos) == '.')) {
                pos++;
            }
            token = SQLTokens.NUMERO;
        } else if (Character.isLetter(c) || c == '_' || c == '"') {
            if (c == '"') {
                int fim = texto.indexOf('"', pos + 1);
                // A double-quoted identifier has no escape and ends at the next double quote.
                pos = fim < 0 ? len : fim + 1;
                token = SQLTokens.IDENTIFICADOR;
            } else {
                while (pos < len && (Character.isLetterOrDigit(texto.charAt(pos)) || texto.charAt(pos) == '_')) {
                    pos++;
                }
                String palavra = texto.substring(posToken, pos).toLowerCase();
                token = KEYWORDS.contains(palavra) ? SQLTokens.KEYWORD : SQLTokens.IDENTIFICADOR;
            }
        } else if (SEPARADORES.indexOf(c) > -1) {
            pos++;
            token = SQLTokens.SEPARADOR;
        } else {
            pos++;
            token = SQLTokens.DESCONHECIDO;
        }
        // This is the length in characters from the token's start; it is zero only at EOF.
        lexTamanho = pos - posToken;
    }
}
