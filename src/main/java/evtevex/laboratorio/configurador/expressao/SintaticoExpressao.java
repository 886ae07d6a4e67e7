/*
 * Parses a field expression one token at a time using a table-driven top-down (LL(1)) predictive
 * parser. A stack of integer symbol codes starts as FINAL under EXP. Each call to getProxToken
 * pulls one token from the lexer. It then expands the nonterminal on top of the stack by looking
 * up the table at that nonterminal's row and the token id's column, and it stops once a terminal
 * matches or an error is found. Symbol codes are split by range: terminals are token ids below
 * 100, nonterminals run from 100 to 109, productions start at 200 and error codes at 300. Callers
 * must keep calling getProxToken in order, because the stack carries the parse state between
 * calls.
 */
package evtevex.laboratorio.configurador.expressao;

import static evtevex.laboratorio.configurador.expressao.Token.*;

import evtevex.util.PilhaInt;

public class SintaticoExpressao implements Sintatico {

	/**
	 * Bottom-of-stack sentinel; once it is on top, only the end token (NULO) is accepted without
	 * error.
	 */
	private static final int FINAL = 99999;
	/**
	 * Nonterminal codes; each code minus EXP is its row in tab, so EXP is row 0 and LOG is row 9.
	 */
	private static final int EXP = 100;
	private static final int INS = 101;
	private static final int CMD = 102;
	private static final int RES = 103;
	private static final int OPE = 104;
	private static final int FAT = 105;
	private static final int BOL = 106;
	private static final int REL = 107;
	private static final int RSL = 108;
	private static final int LOG = 109;
	/**
	 * Production codes; carregarProd maps each one to a right-hand-side array below, and the range
	 * from P1 up to E1 is what producao() accepts.
	 */
	private static final int P1 = 200;
	private static final int P2 = 201;
	private static final int P3 = 202;
	private static final int P4 = 203;
	private static final int P5 = 204;
	private static final int P6 = 205;
	private static final int P7 = 206;
	private static final int P8 = 207;
	private static final int P9 = 208;
	private static final int P10 = 209;
	private static final int P11 = 210;
	private static final int P12 = 211;
	private static final int P13 = 212;
	private static final int P14 = 213;
	private static final int P15 = 214;
	private static final int P16 = 215;
	private static final int P17 = 216;
	private static final int P18 = 217;
	private static final int P19 = 218;
	private static final int P20 = 219;
	private static final int P21 = 220;
	private static final int P22 = 221;
	private static final int P23 = 222;
	private static final int P24 = 223;
	private static final int P25 = 224;
	private static final int P26 = 225;
	private static final int P27 = 226;
	private static final int P28 = 227;
	private static final int P29 = 228;
	private static final int P30 = 229;
	private static final int P31 = 230;
	private static final int P32 = 231;
	private static final int P33 = 232;
	private static final int P34 = 233;
	private static final int P35 = 234;
	private static final int P36 = 235;
	private static final int P37 = 236;
	private static final int P38 = 237;
	private static final int P39 = 238;
	private static final int P40 = 239;
	private static final int P41 = 240;
	private static final int P42 = 241;
	private static final int P43 = 242;
	private static final int P44 = 243;
	private static final int P45 = 244;
	/**
	 * Error codes stored in the table wherever a nonterminal cannot start with the given token;
	 * getErroDesc turns each one into a message.
	 */
	private static final int E1 = 300;
	private static final int E2 = 301;
	private static final int E3 = 302;
	private static final int E4 = 303;
	private static final int E5 = 304;
	private static final int E6 = 305;
	private static final int E7 = 306;
	private static final int E8 = 307;

	/**
	 * Parse table indexed as tab[nonterminal - EXP][token id]. Each row has 39 columns, one per
	 * token id 0 to 38 in Token, so a token id outside that range throws
	 * ArrayIndexOutOfBoundsException. For example, row 2 (CMD) holds P4 in the ABRE column, which
	 * chooses the parenthesised form, and P5 elsewhere for a factor or function.
	 */
	private static final int[][] tab = {
		{P1, P1, P1, P1, P1, P1, P1, P1, P1, P1, P1, P1, P1, P1, E1, E1, P1, P2, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, P2, P2, E1, P1, P1, P1, P1, P42, P43, P44, P45},
		{P3, P3, P3, P3, P3, P3, P3, P3, P3, P3, P3, P3, P3, P3, E1, E1, P3, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, P3, P3, P3, P3, P42, P43, P44, P45},
		{P5, P5, P5, P5, P5, P5, P5, P5, P5, P5, P5, P5, P5, P5, E1, E1, P4, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, P5, P5, P5, P5, E8, P43, P44, E8},
		{E2, E2, E2, E2, E2, E2, E2, E2, E2, E2, E2, E2, E2, E2, P7, P7, E2, P7, P7, P7, P7, P7, P7, P7, P6, P6, P6, P6, P7, P7, P6, E2, E2, E2, E2, E8, P43, P44, E8},
		{E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, E3, P10, P11, P9, P8, E3, E3, P37, E3, E3, E2, E3, E8, P43, P44, E8},
		{P12, P13, P16, P14, P15, P17, P18, P19, P20, P21, P22, P23, P24, P25, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, E4, P38, P39, P40, P41, E8, P43, P44, E8},
		{P26, P26, P26, P26, P26, P26, P26, P26, P26, P26, P26, P26, P26, P26, E1, E1, P26, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, E1, P38, P39, P40, P26, E8, P43, P44, P26},
		{E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, P28, P27, P30, P29, P31, P32, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E5, E8, P43, P44, E8},
		{E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, P33, P33, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, E6, P34, E6, E6, E6, E6, E6, E6, E8, P43, P44, E8},
		{E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P35, P36, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E8, P43, P44, E8},
		{E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P35, P36, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P42, P43, P44, P45},
		{E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P35, P36, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P42, P43, P44, P45},
		{E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P35, P36, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P43, P43, P44, P45},
		{E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P35, P36, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, E7, P42, P43, P44, P45}
	};

	/**
	 * Right-hand sides of the productions, written left to right; NULO marks an empty production
	 * and is popped without consuming a token.
	 */
	private static final int[] producaoInstrucao = {INS};
	private static final int[] producaoVaziaInicial = {NULO};
	private static final int[] producaoComandoResultado = {CMD, RES};
	private static final int[] producaoParentesesInstrucao = {ABRE, INS, FECHA};
	private static final int[] producaoFatorFuncao = {FAT};
	private static final int[] producaoOperadorInstrucao = {OPE, INS};
	private static final int[] producaoVaziaFinal = {NULO};
	private static final int[] producaoMais = {MAIS};
	private static final int[] producaoMenos = {MENOS};
	private static final int[] producaoMultiplicacao = {MULTI};
	private static final int[] producaoDivisao = {DIV};
	private static final int[] producaoCampo = {IDENT};
	private static final int[] producaoTexto = {TEXTO};
	private static final int[] producaoDecimal = {DECIMAL};
	private static final int[] producaoInteiro = {INTEIRO};
	private static final int[] producaoCaractere = {CHAR};
	/**
	 * Se takes a condition and two expressions separated by ";", so its first argument is parsed
	 * by the BOL/REL/RSL rules while both branches restart at EXP.
	 */
	private static final int[] producaoFuncaoSe = {SE, ABRE, BOL, PONTO_VIRGULA, EXP, PONTO_VIRGULA, EXP, FECHA};
	private static final int[] producaoFuncaoCopia = {COPIA, ABRE, INS, PONTO_VIRGULA, INS, PONTO_VIRGULA, INS, FECHA};
	private static final int[] producaoFuncaoVazio = {VAZIO, ABRE, INS, PONTO_VIRGULA, INS, PONTO_VIRGULA, CHAR, FECHA};
	private static final int[] producaoFuncaoZero = {ZERO, ABRE, INS, PONTO_VIRGULA, INS, FECHA};
	private static final int[] producaoFuncaoData = {DATA, ABRE, INS, PONTO_VIRGULA, TEXTO, FECHA};
	private static final int[] producaoFuncaoExtenso = {EXTENSO, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoNumero = {NUMERO, ABRE, INS, PONTO_VIRGULA, TEXTO, FECHA};
	private static final int[] producaoFuncaoSomaData = {SOMADATA, ABRE, INS, PONTO_VIRGULA, INS, FECHA};
	private static final int[] producaoFuncaoTamanho = {TAMANHO, ABRE, INS, FECHA};
	/**
	 * A condition is a value, a relational sign and a value, followed by RSL, which either
	 * continues with E or Ou and another condition or ends empty before ";".
	 */
	private static final int[] producaoRelacional = {INS, REL, INS, RSL};
	private static final int[] producaoSinalMaior = {MAIOR};
	private static final int[] producaoSinalMenor = {MENOR};
	private static final int[] producaoSinalMaiorIgual = {MAIOR_IGUAL};
	private static final int[] producaoSinalMenorIgual = {MENOR_IGUAL};
	private static final int[] producaoSinalIgual = {IGUAL};
	private static final int[] producaoSinalDiferente = {DIFERENTE};
	private static final int[] producaoLogica = {LOG, BOL};
	private static final int[] producaoVaziaSimples = {NULO};
	private static final int[] producaoOperadorE = {E};
	private static final int[] producaoOperadorOu = {OU};
	private static final int[] producaoExpoente = {EXPOENTE};
	private static final int[] producaoFuncaoLog10 = {LOG10, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoConverteDecimal = {CONVERTEDECIMAL, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoValidarNormal = {VALIDARNORMAL, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoContem = {CONTEM, ABRE, INS, PONTO_VIRGULA, INS, FECHA};
	private static final int[] producaoFuncaoRaizQuadrada= {RAIZQUADRADA, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoLimpaMascara= {LIMPAMASCARA, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoNotacaoCientifica= {NOTACAOCIENTIFICA, ABRE, INS, FECHA};
	private static final int[] producaoFuncaoPegaValorCampo= {PEGAVALORCAMPO, ABRE, INS, FECHA};

	/**
	 * Supplies the tokens; each call to getProxToken reads exactly one token from it.
	 */
	private Lexico lex;
	/**
	 * Stack of symbol codes, kept across calls so that parsing resumes where the previous token
	 * left off.
	 */
	private PilhaInt pilha;


	/**
	 * tamTab is only passed on to the lexer. FINAL is pushed before EXP so that EXP ends on top
	 * and the first token is matched against the start symbol.
	 */
	public SintaticoExpressao(String exp, int tamTab) {
		lex = new Lexico(exp, tamTab);
		pilha = new PilhaInt();
		pilha.por(FINAL);
		pilha.por(EXP);
	}


	/**
	 * Returns the next token after advancing the parse over it, setting erro and erroDesc when the
	 * token does not fit the grammar. A token that already has erro set is returned without
	 * touching the stack. For "A + 1", the first call expands EXP to INS, INS to CMD RES, CMD to
	 * FAT and FAT to IDENT, then matches A. The "+" expands RES to OPE INS and OPE to MAIS.
	 * Finally the NULO token reduces RES to empty and reaches FINAL.
	 */
	@Override
	public Token getProxToken() {
		Token tok;

		tok = lex.getProxToken();
		if (!tok.erro) {
			boolean sair = false;

			while (!sair) {
				// At the sentinel the expression is complete, so any token other than the end
				// token is reported as trailing text; the sentinel is never popped, so later calls
				// also stop here.
				if (pilha.topo() == FINAL) {
					if (tok.id != NULO) {
						tok.erro = true;
						tok.tipoErro = Token.TP_SINTATICO;
						tok.erroDesc = "\"" + tok.lexema + "\" após final da expressão ignorado";
					}
					sair = true;
				} else if (pilha.topo() == NULO) {
					pilha.remover();
				} else if (terminal()) {
					if (pilha.topo() == tok.id) {
						pilha.remover();
					} else {
						tok.erro = true;
						tok.tipoErro = Token.TP_SINTATICO;
						tok.erroDesc = getErroDesc(pilha.topo());
					}
					sair = true;
				} else if (naoTerminal()) {
					if (producao(tab[pilha.topo() - EXP][tok.id])) {
						carregarProd(tab[pilha.topo() - EXP][tok.id]);
					} else {
						tok.erro = true;
						tok.erroDesc = getErroDesc(tab[pilha.topo() - EXP][tok.id]);
						sair = true;
					}
				}
			}

		}
		return tok;
	}


	/**
	 * Replaces the nonterminal on top with the production's symbols, pushed last to first so that
	 * the leftmost symbol ends on top. For example, P3 pushes RES and then CMD, so CMD is expanded
	 * first. A code that is not in the switch only pops the nonterminal.
	 */
	private void carregarProd(int prod) {
		int[] tmp = null;

		if (!pilha.vazio()) {
			pilha.remover();
		}

		switch (prod) {
		case P1: tmp = producaoInstrucao; break;
		case P2: tmp = producaoVaziaInicial; break;
		case P3: tmp = producaoComandoResultado; break;
		case P4: tmp = producaoParentesesInstrucao; break;
		case P5: tmp = producaoFatorFuncao; break;
		case P6: tmp = producaoOperadorInstrucao; break;
		case P7: tmp = producaoVaziaFinal; break;
		case P8: tmp = producaoMais; break;
		case P9: tmp = producaoMenos; break;
		case P10: tmp = producaoMultiplicacao; break;
		case P11: tmp = producaoDivisao; break;
		case P12: tmp = producaoCampo; break;
		case P13: tmp = producaoTexto; break;
		case P14: tmp = producaoDecimal; break;
		case P15: tmp = producaoInteiro; break;
		case P16: tmp = producaoCaractere; break;
		case P17: tmp = producaoFuncaoSe; break;
		case P18: tmp = producaoFuncaoCopia; break;
		case P19: tmp = producaoFuncaoVazio; break;
		case P20: tmp = producaoFuncaoZero; break;
		case P21: tmp = producaoFuncaoData; break;
		case P22: tmp = producaoFuncaoExtenso; break;
		case P23: tmp = producaoFuncaoNumero; break;
		case P24: tmp = producaoFuncaoSomaData; break;
		case P25: tmp = producaoFuncaoTamanho; break;
		case P26: tmp = producaoRelacional; break;
		case P27: tmp = producaoSinalMaior; break;
		case P28: tmp = producaoSinalMenor; break;
		case P29: tmp = producaoSinalMaiorIgual; break;
		case P30: tmp = producaoSinalMenorIgual; break;
		case P31: tmp = producaoSinalIgual; break;
		case P32: tmp = producaoSinalDiferente; break;
		case P33: tmp = producaoLogica; break;
		case P34: tmp = producaoVaziaSimples; break;
		case P35: tmp = producaoOperadorE; break;
		case P36: tmp = producaoOperadorOu; break;
		case P37: tmp = producaoExpoente; break;
		case P38: tmp = producaoFuncaoLog10; break;
		case P39: tmp = producaoFuncaoConverteDecimal; break;
		case P40: tmp = producaoFuncaoValidarNormal; break;
		case P41: tmp = producaoFuncaoContem; break;
		case P42: tmp = producaoFuncaoRaizQuadrada; break;
		case P43: tmp = producaoFuncaoLimpaMascara; break;
		case P44: tmp = producaoFuncaoNotacaoCientifica; break;
		case P45: tmp = producaoFuncaoPegaValorCampo; break;
		}

		if (tmp != null) {
			for (int i = tmp.length-1; i >= 0; i--) {
				pilha.por(tmp[i]);
			}
		}
	}


	/**
	 * Maps either an expected terminal id or an error code E1 to E8 to a user message; any other
	 * code gives an empty string.
	 */
	private String getErroDesc(int tok) {
		switch (tok) {
		case CHAR: return "Caractere esperado";
		case COPIA: return "Função \"Copia\" esperada";
		case E: return "Operador \"E\" esperado";
		case FECHA: return "\")\" esperado";
		case IDENT: return "Campo esperado";
		case OU: return "Operador \"Ou\" esperado";
		case TEXTO: return "Texto esperado";
		case ZERO: return "Função \"Zero\" esperada";
		case DECIMAL: return "Número decimal esperado";
		case INTEIRO: return "Número inteiro esperado";
		case TAMANHO: return "Função \"Tamanho\" esperada";
		case VAZIO: return "Função \"Vazio\" esperada";
		case EXTENSO: return "Função \"Extenso\" esperada";
		case NUMERO: return "Função \"Numero\" esperada";
		case SOMADATA: return "Função \"SomaData\" esperada";
		case MAIOR: return "\">\" esperado";
		case MENOR: return "\"<\" esperado";
		case MAIOR_IGUAL: return "\">=\" esperado";
		case MENOR_IGUAL: return "\"<=\" esperado";
		case IGUAL: return "\"=\" esperado";
		case DIFERENTE: return "\"<>\" esperado";
		case MAIS: return "\"+\" esperado";
		case MENOS: return "\"-\" esperado";
		case MULTI: return "\"*\" esperado";
		case DIV: return "\"/\" esperado";
		case ABRE: return "\"(\" esperado";
		case SE: return "Função \"Se\" esperada";
		case PONTO_VIRGULA: return "\";\" esperado";
		case DATA: return "Função \"Data\" esperada";
		case EXPOENTE: return "\"^\" esperado";
		case LOG10: return "Função \"Log10\" esperada";
		case CONVERTEDECIMAL: return "Função \"ConverteDecimal\" esperada";
		case VALIDARNORMAL: return "Função \"ValidarNormal\" esperada";
		case CONTEM: return "Função \"Contem\" esperada";
		case RAIZQUADRADA: return "Função \"RaizQuadrada\" esperada";
		case LIMPAMASCARA: return "Função \"LimpaMascara\" esperada";
		case NOTACAOCIENTIFICA: return "Função \"NotacaoCientifica\" esperada";
		case PEGAVALORCAMPO: return "Função \"PegaValorCampo\" esperada";
		case E1: return "Campo, Texto, Número, Função ou '(' esperado";
		case E2: return "Operador esperado, verifique a \"Mensagem da Condição\" nos parâmetros do modelo do exame";
		case E3: return "\"+\", \"-\", \"*\" ou \"/\" esperado";
		case E4: return "Campo, Texto, Número Ou Função esperado";
		case E5: return "\">\", \"<\", \">=\", \"<=\", \"=\" ou \"<>\" esperado";
		case E6: return "\"E\", \"Ou\" ou \";\" esperado";
		case E7: return "\"E\" ou \"Ou\" esperado";
		case E8: return "Campo, Número, Função ou '(' esperado";
		}
		return "";
	}


	/**
	 * Codes from 0 up to EXP are token ids.
	 */
	private boolean terminal() {
		return pilha.topo() >= 0 && pilha.topo() < EXP;
	}


	/**
	 * Codes from EXP up to P1 are nonterminals, each indexing a row of tab.
	 */
	private boolean naoTerminal() {
		return pilha.topo() >= EXP && pilha.topo() < P1;
	}


	/**
	 * True for table entries that name a production; error codes start at E1.
	 */
	private boolean producao(int num) {
		return num >= P1 && num < E1;
	}

}
