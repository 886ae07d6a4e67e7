/*
 * Holds one lexical token: its id code, text, position and error state. Its id constants also
 * serve SintaticoExpressao as parse-table column numbers and as terminal symbols on its stack.
 * Helper predicates group ids into functions, operators and literals. instancia converts literal
 * text into a Java value, and getIdentificadores runs the parser over a whole expression to
 * collect field names.
 */
package evtevex.laboratorio.configurador.expressao;

import java.util.ArrayList;
import java.util.List;

public class Token {

	/**
	 * Token ids. Their values are column indexes in the parser table, so they must stay contiguous
	 * from 0 to 38 and below the nonterminal codes, which start at 100.
	 */
	public static final int IDENT                 =  0;
	public static final int TEXTO                 =  1;
	public static final int CHAR                  =  2;
	public static final int DECIMAL               =  3;
	public static final int INTEIRO               =  4;
	public static final int SE                    =  5;
	public static final int COPIA                 =  6;
	public static final int VAZIO                 =  7;
	public static final int ZERO                  =  8;
	public static final int DATA                  =  9;
	public static final int EXTENSO               = 10;
	public static final int NUMERO                = 11;
	public static final int SOMADATA              = 12;
	public static final int TAMANHO               = 13;
	public static final int E                     = 14;
	public static final int OU                    = 15;
	public static final int ABRE                  = 16;
	public static final int FECHA                 = 17;
	public static final int MENOR                 = 18;
	public static final int MAIOR                 = 19;
	public static final int MENOR_IGUAL           = 20;
	public static final int MAIOR_IGUAL           = 21;
	public static final int IGUAL                 = 22;
	public static final int DIFERENTE             = 23;
	public static final int MULTI                 = 24;
	public static final int DIV                   = 25;
	public static final int MENOS                 = 26;
	public static final int MAIS                  = 27;
	public static final int PONTO_VIRGULA         = 28;
	/**
	 * Marks the end of input; the parser also places it on its stack to stand for an empty
	 * production.
	 */
	public static final int NULO                  = 29;
	public static final int EXPOENTE              = 30;
	public static final int LOG10 			  	  = 31;
	public static final int CONVERTEDECIMAL 	  = 32;
	public static final int VALIDARNORMAL   	  = 33;
	public static final int CONTEM                = 34;
	public static final int RAIZQUADRADA          = 35;
	public static final int LIMPAMASCARA          = 36;
	public static final int NOTACAOCIENTIFICA     = 37;
	public static final int PEGAVALORCAMPO        = 38;

	/**
	 * Values for tipoErro that tell which stage flagged the token.
	 */
	public static final int TP_LEXICO     = 0;
	public static final int TP_SINTATICO  = 1;
	public static final int TP_SEMANTICO  = 2;


	/**
	 * -1 means no error type has been set; erro, tipoErro and erroDesc are filled in when the
	 * token is rejected.
	 */
	public int tipoErro = -1;
	public boolean erro = false;
	public String erroDesc = "";
	public String lexema = "";
	public int id = -1;
	public int linha;
	public int coluna;
	public int pos;


	/**
	 * Shows the error text instead of the id name when the token is in error.
	 */
	@Override
	public String toString() {
		return lexema +
			(erro ? "  err: " + erroDesc : "  id: " + getIdStr()) +
			"  lin: " + Integer.toString(linha) +
			"  col: " + Integer.toString(coluna);
	}


	/**
	 * True for each function keyword id that the grammar expects to be followed by parenthesised
	 * arguments.
	 */
	public boolean funcao() {
		switch (id) {
		case VAZIO:
		case VALIDARNORMAL:
		case CONTEM:
		case COPIA:
		case DATA:
		case EXTENSO:
		case NUMERO:
		case SOMADATA:
		case ZERO:
		case TAMANHO:
		case SE:
		case LOG10:
		case CONVERTEDECIMAL:
		case RAIZQUADRADA:
		case LIMPAMASCARA:
		case NOTACAOCIENTIFICA:
		case PEGAVALORCAMPO:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Besides the four arithmetic signs and EXPOENTE, this also counts the RAIZQUADRADA,
	 * LIMPAMASCARA and NOTACAOCIENTIFICA ids.
	 */
	public boolean operadorMatematico() {
		switch (id) {
		case MAIS:
		case MENOS:
		case MULTI:
		case DIV:
		case EXPOENTE:
		case RAIZQUADRADA:
		case LIMPAMASCARA:
		case NOTACAOCIENTIFICA:
			return true;
		default:
			return false;
		}
	}


	public boolean operadorRelacional() {
		switch (id) {
		case MAIOR:
		case MENOR:
		case MAIOR_IGUAL:
		case MENOR_IGUAL:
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


	public boolean literal() {
		switch (id) {
		case TEXTO:
		case CHAR:
		case INTEIRO:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Converts a literal's lexeme into a value. TEXTO and CHAR lose their first and last
	 * characters, INTEIRO becomes a Long, and DECIMAL becomes a Double after a comma is turned
	 * into a dot, so "3,5" gives 3.5. Other ids give null. Malformed numeric text makes the
	 * wrapper constructors throw NumberFormatException.
	 */
	public Object instancia() {
		switch (id) {
		case TEXTO:
		case CHAR: return lexema.substring(1, lexema.length()-1);
		case INTEIRO: return new Long(lexema);
		case DECIMAL: return new Double(lexema.replace(',', '.'));
		}
		return null;
	}


	/**
	 * Name of the id constant, used by toString; an unknown id gives an empty string.
	 */
	private String getIdStr() {
		switch (id) {
		case IDENT           : return "IDENT";
		case TEXTO           : return "TEXTO";
		case CHAR            : return "CHAR";
		case DECIMAL         : return "DECIMAL";
		case INTEIRO         : return "INTEIRO";
		case SE              : return "SE";
		case COPIA           : return "COPIA";
		case VAZIO           : return "VAZIO";
		case ZERO            : return "ZERO";
		case DATA            : return "DATA";
		case EXTENSO         : return "EXTENSO";
		case NUMERO          : return "NUMERO";
		case SOMADATA        : return "SOMADATA";
		case TAMANHO         : return "TAMANHO";
		case E               : return "E";
		case OU              : return "OU";
		case ABRE            : return "ABRE";
		case FECHA           : return "FECHA";
		case MENOR           : return "MENOR";
		case MAIOR           : return "MAIOR";
		case MENOR_IGUAL     : return "MENOR_IGUAL";
		case MAIOR_IGUAL     : return "MAIOR_IGUAL";
		case IGUAL           : return "IGUAL";
		case DIFERENTE       : return "DIFERENTE";
		case MULTI           : return "MULTI";
		case DIV             : return "DIV";
		case MENOS           : return "MENOS";
		case MAIS            : return "MAIS";
		case PONTO_VIRGULA   : return "PONTO_VIRGULA";
		case NULO            : return "NULO";
		case EXPOENTE        : return "EXPOENTE";
		case LOG10           : return "LOG10";
		case CONVERTEDECIMAL : return "CONVERTEDECIMAL";
		case VALIDARNORMAL   : return "VALIDARNORMAL";
		case CONTEM          : return "CONTEM";
		case RAIZQUADRADA    : return "RAIZQUADRADA";
		case LIMPAMASCARA    : return "LIMPAMASCARA";
		case NOTACAOCIENTIFICA    : return "NOTACAOCIENTIFICA";
		case PEGAVALORCAMPO    : return "PEGAVALORCAMPO";
		}
		return "";
	}

	/** Retorna uma lista com os identificadores da expressão de campo passada */
	public static List<String> getIdentificadores(String expressao) {
		// Collects the lexeme of each IDENT token in order, keeping duplicates. The loop stops at
		// the end token or at the first token in error, so fields after an error are not returned
		// and the error itself is not reported to the caller.
		List<String> res = new ArrayList<String>();
		// The 8 is passed through as the lexer's tamTab argument.
		Sintatico sin = new SintaticoExpressao(expressao, 8);
		Token tk = sin.getProxToken();
		while ((tk.id != Token.NULO) && !tk.erro) {
			if (tk.id == Token.IDENT) res.add(tk.lexema);
			tk = sin.getProxToken();
		}
		return res;
	}

}
