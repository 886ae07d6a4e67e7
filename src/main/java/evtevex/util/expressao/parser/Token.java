/*
 * Describes one lexical token: integer id constants name each token kind, and each instance
 * carries the kind, source text, position and error fields. The parser reads id through funcao,
 * operadorMatematico, operadorRelacional, operadorLogico and literal to choose a grammar branch.
 * It converts literal text to a Java value with instancia and names an expected token in error
 * messages with getIdStr.
 */
package evtevex.util.expressao.parser;

import java.util.ArrayList;
import java.util.List;

public class Token {

    /**
     * Ids are compared with == and used as switch labels, so each must stay distinct; getIdStr
     * must list a new id to name it in messages.
     */
    public static final int IDENT = 0;
    public static final int TEXTO = 1;
    public static final int CHAR = 2;
    public static final int DECIMAL = 3;
    public static final int INTEIRO = 4;
    public static final int VERDADEIRO = 5;
    public static final int FALSO = 6;
    public static final int SE = 7;
    public static final int COPIA = 8;
    public static final int VAZIO = 9;
    public static final int ZERO = 10;
    public static final int DATA = 11;
    public static final int EXTENSO = 12;
     public static final int NUMERO = 13;
     public static final int SOMADATA = 14;
     public static final int TAMANHO = 15;
     public static final int SOMATORIO = 16;
     public static final int MEDIA = 17;
     public static final int CONTEM = 18;
    public static final int E = 19;
    public static final int OU = 20;
    public static final int ABRE = 21;
    public static final int FECHA = 22;
    public static final int MENOR = 23;
    public static final int MAIOR = 24;
    public static final int MENOR_IGUAL = 25;
    public static final int MAIOR_IGUAL = 26;
    public static final int IGUAL = 27;
    public static final int DIFERENTE = 28;
    public static final int MULTI = 29;
    public static final int DIV = 30;
    public static final int MENOS = 31;
    public static final int MAIS = 32;
    public static final int PONTO_VIRGULA = 33;
    public static final int NULO = 34;
    public static final int CARACTER = 35;
    public static final int CARACTERESC= 36;
     public static final int SOMATORIO_AVANCADO = 37;




    /**
     * Values for tipoErro, which starts at -1, none of them.
     */
    public static final int TP_LEXICO = 0;
    public static final int TP_SINTATICO = 1;
    public static final int TP_SEMANTICO = 2;


    public int tipoErro = -1;
    public boolean erro = false;
    public String erroDesc = "";
    public String lexema = "";
    /**
     * -1 matches no constant, so every predicate returns false and getIdStr returns "".
     */
    public int id = -1;
    /**
     * The parser copies this into tree nodes and ExpressaoException messages.
     */
    public int pos;

    @Override
    public String toString() {
        // When erro is set, the error description is shown instead of the kind name.
        return lexema + (erro ? "  err: " + erroDesc : "  id: " + getIdStr(id)) + "  pos: " + Integer.toString(pos);
    }

    /**
     * Lists the fifteen function ids; validarTermo uses it to accept a function name right after
     * an operator.
     */
    public boolean funcao() {
        switch (id) {
            case SE:
            case COPIA:
            case VAZIO:
            case ZERO:
            case DATA:
            case EXTENSO:
            case NUMERO:
            case SOMADATA:
            case TAMANHO:
            case SOMATORIO:
            case MEDIA:
            case CONTEM:
            case CARACTER:
            case CARACTERESC:
            case SOMATORIO_AVANCADO:
                return true;
            default:
                return false;
        }
    }

    public boolean operadorMatematico() {
        switch (id) {
            case MULTI:
            case DIV:
            case MENOS:
            case MAIS:
                return true;
            default:
                return false;
        }
    }

    public boolean operadorRelacional() {
        switch (id) {
            case MENOR:
            case MAIOR:
            case MENOR_IGUAL:
            case MAIOR_IGUAL:
            case IGUAL:
            case DIFERENTE:
                return true;
            default:
                return false;
        }
    }

    public boolean operadorLogico() {
        switch (id) {
            case E:
            case OU:
                return true;
            default:
                return false;
        }
    }

    public boolean operador() {
        return operadorMatematico() || operadorRelacional() || operadorLogico();
    }

    public boolean literal() {
        switch (id) {
            case CHAR:
            case TEXTO:
            case DECIMAL:
            case INTEIRO:
            case VERDADEIRO:
            case FALSO:
                return true;
            default:
                return false;
        }
    }

    /**
     * CHAR and TEXTO drop the first and last character, so a lexeme 'abc' gives abc. DECIMAL
     * accepts a comma, so "3,5" gives the Double 3.5, and INTEIRO gives a Long. Every non-literal
     * id yields null.
     */
    public Object instancia() {
        switch (id) {
            case CHAR:
            case TEXTO:
                return lexema.substring(1, lexema.length() - 1);
            case DECIMAL:
                return new Double(lexema.replace(',', '.'));
            case INTEIRO:
                return new Long(lexema);
            case VERDADEIRO:
                return Boolean.TRUE;
            case FALSO:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /**
     * Consumes tokens from lex until NULO or a token flagged erro, so names after an error are not
     * listed. A null lex gives an empty list, and repeated names are kept.
     */
    public static List<String> getIdentificadores(Lexico lex) {
        List<String> idents = new ArrayList<String>();
        if (lex != null) {
            Token tk = lex.getProxToken();
            while ((tk.id != Token.NULO) && (!tk.erro)) {
                if (tk.id == Token.IDENT) {
                    idents.add(tk.lexema);
                }
                tk = lex.getProxToken();
            }
        }
        return idents;
    }

    /**
     * ABRE through PONTO_VIRGULA map to their symbols; any unknown id falls through to "", which
     * aceitar would print as "" esperado.
     */
    public static String getIdStr(int id) {
        switch (id) {
            case IDENT: return "IDENT";
            case TEXTO: return "TEXTO";
            case CHAR: return "CHAR";
            case DECIMAL: return "DECIMAL";
            case INTEIRO: return "INTEIRO";
            case VERDADEIRO: return "VERDADEIRO";
            case FALSO: return "FALSO";
            case SE: return "SE";
            case COPIA: return "COPIA";
            case VAZIO: return "VAZIO";
            case ZERO: return "ZERO";
            case DATA: return "DATA";
            case EXTENSO: return "EXTENSO";
            case NUMERO: return "NUMERO";
            case SOMADATA: return "SOMADATA";
            case TAMANHO: return "TAMANHO";
            case SOMATORIO: return "SOMATORIO";
            case MEDIA: return "MEDIA";
            case CONTEM: return "CONTEM";
            case E: return "E";
            case OU: return "OU";
            case ABRE: return "(";
            case FECHA: return ")";
            case MENOR: return "<";
            case MAIOR: return ">";
            case MENOR_IGUAL: return  "<=";
            case MAIOR_IGUAL: return ">=";
            case IGUAL: return "=";
            case DIFERENTE: return "<>";
            case MULTI: return "*";
            case DIV: return  "/";
            case MENOS: return "-";
            case MAIS: return  "+";
            case PONTO_VIRGULA: return ";";
            case NULO: return "NULO";
            case CARACTER: return "CARACTER";
            case CARACTERESC: return "CARACTERESC";
            case SOMATORIO_AVANCADO: return "SOMATORIOAVANCADO";
        }
        return "";
    }
}
