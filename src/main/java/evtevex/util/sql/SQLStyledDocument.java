package evtevex.util.sql;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class SQLStyledDocument extends DefaultStyledDocument {

    // Mapeamento de tokens para atributos do componente
    private Map<SQLTokens, AttributeSet> atributos = new HashMap<SQLTokens, AttributeSet>();

    /**
     * Os contextos possíveis da string são: normal (padrão), texto (delimitado por aspas simples) e
     * comentário.
     */
    private static enum Contexto {
        NORMAL, TEXTO("'"), COMENTARIO("/*");

        String padrao;

        Contexto() {
            this("");
        }

        Contexto(String padrao) {
            this.padrao = padrao;
        }
    }

    /**
     * Cria um novo documento configurado para destacar tokens de um código SQL.
     */
    public SQLStyledDocument() {
        super();

        // Associando os atributos aos tokens IDENTIFICADOR e DESCONHECIDO
        SimpleAttributeSet temp = new SimpleAttributeSet();
        atributos.put(SQLTokens.IDENTIFICADOR, temp);
        atributos.put(SQLTokens.DESCONHECIDO, temp);
        // Associando os atributos ao token KEYWORD
        temp = new SimpleAttributeSet();
        StyleConstants.setBold(temp, true);
        atributos.put(SQLTokens.KEYWORD, temp);
        // Associando os atributos ao token TEXTO
        temp = new SimpleAttributeSet();
        StyleConstants.setForeground(temp, Color.red);
        atributos.put(SQLTokens.TEXTO, temp);
        // Associando os atributos aos tokens SEPARADOR e NUMERO
        temp = new SimpleAttributeSet();
        StyleConstants.setForeground(temp, Color.blue);
        atributos.put(SQLTokens.SEPARADOR, temp);
        atributos.put(SQLTokens.NUMERO, temp);
        // Associando os atributos ao token COMENTARIO
        temp = new SimpleAttributeSet();
        StyleConstants.setForeground(temp, new Color(0, 100, 0));
        atributos.put(SQLTokens.COMENTARIO, temp);
    }

    @Override
    public void insertString(int offs, String texto, AttributeSet atributo) throws BadLocationException {
        String conteudo = getText(0, getLength());
        // Desfez-se um comentário?
        boolean desfezComentario = offs > 0 && offs < conteudo.length() && ((conteudo.charAt(offs) == '*' && (conteudo.charAt(offs - 1) == '/' || (offs < conteudo.length() - 1 && conteudo.charAt(offs + 1) == '/'))) || (conteudo.charAt(offs) == '/' && (conteudo.charAt(offs - 1) == '*' || (offs < conteudo.length() - 1 && conteudo.charAt(offs + 1) == '*'))));

        super.insertString(offs, texto, atributo);

        // Obtendo as posiões iniciais e finais do bloco de texto
        conteudo = getText(0, getLength());
        int ini = offs;
        int fim = offs + texto.length() - 1;
        int len = conteudo.length();
        for (; ini > 0 && !Character.isWhitespace(conteudo.charAt(ini - 1)); ini--)
            ;
        for (; fim < len - 1 && !Character.isWhitespace(conteudo.charAt(fim + 1)); fim++)
            ;

        String trecho = conteudo.substring(ini, fim + 1);
        Contexto ctx = getContexto(conteudo, ini);

        if (desfezComentario || trecho.contains("/*") || trecho.contains("*/") || trecho.contains("'")) {
            ini = 0;
            fim = conteudo.length() - 1;
        } else if (ctx != Contexto.NORMAL) {
            String abre = (ctx == Contexto.COMENTARIO) ? "/*" : "'";
            String fecha = (ctx == Contexto.COMENTARIO) ? "*/" : "'";

            if (!trecho.contains(fecha)) {
                return;
            } else {
                ini = conteudo.lastIndexOf(abre, ini);
                fim = conteudo.length() - 1;
            }
        }
        destacarTokens(ini, fim - ini + 1);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        String trecho = getText(offs, len); // Trecho que será removido

        super.remove(offs, len);
        if (len == 0) {
            return;
        }

        String conteudo = getText(0, getLength());
        // Obtendo os índices inicial e final do bloco de texto
        int ini = offs;
        int fim = offs;
        for (; ini > 0 && ini < conteudo.length() && Character.isWhitespace(conteudo.charAt(ini)); ini--)
            ;
        for (; ini > 0 && !Character.isWhitespace(conteudo.charAt(ini - 1)); ini--)
            ;
        for (; fim < conteudo.length() - 1 && Character.isWhitespace(conteudo.charAt(fim)); fim++)
            ;
        for (; fim < conteudo.length() - 1 && !Character.isWhitespace(conteudo.charAt(fim + 1)); fim++)
            ;

        Contexto ctx = getContexto(conteudo, ini);

        if (trecho.contains("/*") || trecho.contains("*/") || trecho.contains("'") || (trecho.charAt(0) == '*' && offs > 0 && conteudo.charAt(offs - 1) == '/') || (trecho.charAt(0) == '/' && offs > 0 && conteudo.charAt(offs - 1) == '*') || (trecho.charAt(trecho.length() - 1) == '*' && offs < conteudo.length() && conteudo.charAt(offs) == '/') || (trecho.charAt(trecho.length() - 1) == '/' && offs < conteudo.length() && conteudo.charAt(offs) == '*')) {
            ini = 0;
            fim = conteudo.length() - 1;
        } else if (ctx != Contexto.NORMAL) {
            String abre = (ctx == Contexto.COMENTARIO) ? "/*" : "'";
            String fecha = (ctx == Contexto.COMENTARIO) ? "*/" : "'";

            if (!trecho.contains(abre) && !trecho.contains(fecha)) {
                return;
            } else {
                ini = 0;
                fim = conteudo.length() - 1;
            }
        }
        destacarTokens(ini, fim - ini + 1);
    }

    // Reaplica os atributos de estilo aos tokens do trecho indicado
    private void destacarTokens(int offs, int len) throws BadLocationException {
        setParagraphAttributes(offs, len, atributos.get(SQLTokens.DESCONHECIDO), true);
        SQLScanner scanner = new SQLScanner(getText(offs, len));
        scanner.proximo();
        while (scanner.token != SQLTokens.EOF) {
            setCharacterAttributes(scanner.posToken + offs, scanner.lexTamanho, atributos.get(scanner.token), true);
            scanner.proximo();
        }
    }

    /**
     * Identifica o contexto do texto contido em {@code conteudo}. O texto pode ser dividido em três
     * partes: normal, texto e comentário.
     * 
     * @param conteudo Texto a ser identificado
     * @param offset Posição final do texto deste contexto
     * @return Contexto em {@code offset}
     */
    private static Contexto getContexto(String conteudo, int offset) {
        Contexto ctx = Contexto.NORMAL;

        if (offset < conteudo.length()) {
            for (int pos = 0; pos < offset; pos++) {
                switch (conteudo.charAt(pos)) {
                case '\'':
                    if (ctx == Contexto.NORMAL) {
                        ctx = Contexto.TEXTO;
                    } else if (ctx == Contexto.TEXTO) {
                        ctx = Contexto.NORMAL;
                    }
                    break;
                case '*':
                    if (pos > 0 && conteudo.charAt(pos - 1) == '/' && ctx == Contexto.NORMAL) {
                        ctx = Contexto.COMENTARIO;
                    }
                    break;
                case '/':
                    if (pos > 0 && conteudo.charAt(pos - 1) == '*' && ctx == Contexto.COMENTARIO) {
                        ctx = Contexto.NORMAL;
                    }
                    break;
                }
            }
        }

        return ctx;
    }
}
