/*
 * Checks a condition's syntax token by token with a table-driven predictive parser. Each
 * getProxToken call pulls one token from its Lexico and returns it, flagged with an error kind and
 * message when it doesn't fit. A stack of ints holds what is still expected: codes 0 to 99 are
 * terminals matched against token ids, the non-terminals 100 to 109 are expanded through tab into
 * right-hand arrays, 200s are productions and 300s are error codes. The stack lives across calls,
 * so tokens from one text must be fed in order to one instance.
 */
package evtevex.laboratorio.configurador.expressao;

import evtevex.util.PilhaInt;

public class SintaticoCondicao implements Sintatico {

  /**
   * Bottom marker pushed first; once it is on top every expected symbol has been matched, and any
   * further token other than Token.NULO is flagged as trailing text.
   */
  private static final int FINAL = 99999;

  /**
   * Non-terminal codes. A code minus BOL gives its row in tab, so BOL is row 0 and FAT row 9, and
   * the order here must match the row order there. BOL is the start symbol: INS REL INS, then RSL.
   */
  private static final int BOL = 100;

  /**
   * An argument that may be empty: row EXP expands to INS for operand starts and to the marker 29
   * when the next token is 17 or 28, the ")" and ";" of getErroDesc. Only the Se and Copia
   * productions use it.
   */
  private static final int EXP = 101;

  /**
   * Arithmetic expression: CMD then RES, so a value followed by an optional operator tail.
   */
  private static final int INS = 102;

  /**
   * A single value: 16 INS 17 when the token is 16, the "(" of getErroDesc, or FAT for operand and
   * function ids.
   */
  private static final int CMD = 103;

  /**
   * Operator tail: OPE INS on tokens 24 to 27 and 30, else 29 on tokens that may follow an
   * expression, so operators chain right-recursively through INS.
   */
  private static final int RES = 104;

  private static final int OPE = 105;

  private static final int REL = 106;

  /**
   * After a comparison: LOG BOL on 14 or 15 to chain another comparison, or 29 on 28, 29 or 30;
   * anything else is ERRO_APOS_CONDICAO.
   */
  private static final int RSL = 107;

  private static final int LOG = 108;

  /**
   * Leaf operand: a field, text, character or number, or a function call whose argument layout
   * comes from its right-hand array.
   */
  private static final int FAT = 109;

  /**
   * Production codes. The table stores these, carregarProd turns each into its right-hand array,
   * and producao tells them apart from the 300-range error codes by range alone.
   */
  private static final int PROD_CONDICAO_COMPARACAO = 200;

  private static final int PROD_EXP_ATOMICA = 201;

  private static final int PROD_FIM_VAZIO = 202;

  private static final int PROD_COMANDO_RESULTADO = 203;

  private static final int PROD_PARENTESES = 204;

  private static final int PROD_FATOR = 205;

  private static final int PROD_OPERACAO_EXP = 206;

  private static final int PROD_FIM_SEGUINTE = 207;

  private static final int PROD_MAIS = 208;

  private static final int PROD_MENOS = 209;

  private static final int PROD_VEZES = 210;

  private static final int PROD_DIVIDIR = 211;

  private static final int PROD_MAIOR = 212;

  private static final int PROD_MENOR = 213;

  private static final int PROD_MAIOR_IGUAL = 214;

  private static final int PROD_MENOR_IGUAL = 215;

  private static final int PROD_IGUAL = 216;

  private static final int PROD_DIFERENTE = 217;

  private static final int PROD_LOGICA = 218;

  private static final int PROD_FIM_TERMINAL = 219;

  private static final int PROD_OPERADOR_E = 220;

  private static final int PROD_OPERADOR_OU = 221;

  private static final int PROD_CAMPO = 222;

  private static final int PROD_TEXTO = 223;

  private static final int PROD_DECIMAL = 224;

  private static final int PROD_INTEIRO = 225;

  private static final int PROD_CARACTERE = 226;

  private static final int PROD_FUNCAO_SE = 227;

  private static final int PROD_FUNCAO_COPIA = 228;

  private static final int PROD_FUNCAO_VAZIO = 229;

  private static final int PROD_FUNCAO_ZERO = 230;

  private static final int PROD_FUNCAO_DATA = 231;

  private static final int PROD_FUNCAO_EXTENSO = 232;

  private static final int PROD_FUNCAO_NUMERO = 233;

  private static final int PROD_FUNCAO_SOMA_DATA = 234;

  private static final int PROD_FUNCAO_TAMANHO = 235;

  private static final int PROD_POTENCIA = 236;

  private static final int PROD_FUNCAO_LOG10 = 237;

  private static final int PROD_FUNCAO_CONVERTE_DECIMAL = 238;

  private static final int PROD_FUNCAO_VALIDAR_NORMAL = 239;

  private static final int PROD_FUNCAO_CONTEM = 240;

  private static final int PROD_FUNCAO_RAIZ_QUADRADA = 241;

  private static final int PROD_FUNCAO_LIMPA_MASCARA = 242;

  private static final int PROD_FUNCAO_NOTACAO_CIENTIFICA = 243;

  /**
   * Error codes sit in the table wherever no production applies, and getErroDesc turns each into a
   * message listing what was expected.
   */
  private static final int ERRO_INICIO = 300;

  private static final int ERRO_APOS_INICIO = 301;

  private static final int ERRO_APOS_EXPRESSAO = 302;

  private static final int ERRO_OPERADOR = 303;

  private static final int ERRO_OPERANDO = 304;

  private static final int ERRO_RELACAO = 305;

  private static final int ERRO_APOS_CONDICAO = 306;

  private static final int ERRO_LOGICO = 307;

  // tabela de análise: linha = não terminal - BOL, coluna = id do token
  private static final int[][] tab = {
      {PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO,
      PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO,
      PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO,
      PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO,
      ERRO_INICIO, ERRO_INICIO,
      PROD_CONDICAO_COMPARACAO,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO,
      PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO, PROD_CONDICAO_COMPARACAO},
      {PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA,
      PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA,
      PROD_EXP_ATOMICA, PROD_EXP_ATOMICA,
      ERRO_APOS_INICIO, ERRO_APOS_INICIO,
      PROD_EXP_ATOMICA, PROD_FIM_VAZIO,
      ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO,
      ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO, ERRO_APOS_INICIO,
      PROD_FIM_VAZIO,
      ERRO_APOS_INICIO, ERRO_APOS_INICIO,
      PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA,
      PROD_EXP_ATOMICA, PROD_EXP_ATOMICA, PROD_EXP_ATOMICA},
      {PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO,
      PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO,
      PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO,
      PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO,
      ERRO_INICIO, ERRO_INICIO,
      PROD_COMANDO_RESULTADO,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO,
      PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO, PROD_COMANDO_RESULTADO},
      {PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR,
      PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR,
      ERRO_INICIO, ERRO_INICIO,
      PROD_PARENTESES,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO, ERRO_INICIO,
      PROD_FATOR, PROD_FATOR, PROD_FATOR, PROD_FATOR,
      PROD_FATOR, PROD_FATOR, PROD_FATOR},
      {ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO,
      ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO,
      ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO,
      PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE,
      ERRO_APOS_EXPRESSAO,
      PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE,
      PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE,
      PROD_OPERACAO_EXP, PROD_OPERACAO_EXP, PROD_OPERACAO_EXP, PROD_OPERACAO_EXP,
      PROD_FIM_SEGUINTE, PROD_FIM_SEGUINTE, PROD_OPERACAO_EXP,
      ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO,
      ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO, ERRO_APOS_EXPRESSAO},
      {ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR,
      ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR,
      ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR,
      ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR,
      PROD_VEZES, PROD_DIVIDIR, PROD_MENOS, PROD_MAIS,
      ERRO_OPERADOR, ERRO_OPERADOR,
      PROD_POTENCIA,
      ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR,
      ERRO_OPERADOR, ERRO_OPERADOR, ERRO_OPERADOR},
      {ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO,
      ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO,
      ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO,
      PROD_MENOR, PROD_MAIOR, PROD_MENOR_IGUAL, PROD_MAIOR_IGUAL, PROD_IGUAL, PROD_DIFERENTE,
      ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO,
      ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO,
      ERRO_RELACAO, ERRO_RELACAO, ERRO_RELACAO},
      {ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      PROD_LOGICA, PROD_LOGICA,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      PROD_FIM_TERMINAL, PROD_FIM_TERMINAL, PROD_FIM_TERMINAL,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO,
      ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO, ERRO_APOS_CONDICAO},
      {ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO,
      ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO,
      PROD_OPERADOR_E, PROD_OPERADOR_OU,
      ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO,
      ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO,
      ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO,
      ERRO_LOGICO, ERRO_LOGICO, ERRO_LOGICO},
      {PROD_CAMPO, PROD_TEXTO, PROD_CARACTERE, PROD_DECIMAL, PROD_INTEIRO, PROD_FUNCAO_SE, PROD_FUNCAO_COPIA,
      PROD_FUNCAO_VAZIO, PROD_FUNCAO_ZERO, PROD_FUNCAO_DATA, PROD_FUNCAO_EXTENSO, PROD_FUNCAO_NUMERO,
      PROD_FUNCAO_SOMA_DATA, PROD_FUNCAO_TAMANHO,
      ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO,
      ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO,
      ERRO_OPERANDO, ERRO_OPERANDO, ERRO_OPERANDO,
      PROD_FUNCAO_LOG10, PROD_FUNCAO_CONVERTE_DECIMAL, PROD_FUNCAO_VALIDAR_NORMAL, PROD_FUNCAO_CONTEM,
      PROD_FUNCAO_RAIZ_QUADRADA, PROD_FUNCAO_LIMPA_MASCARA, PROD_FUNCAO_NOTACAO_CIENTIFICA}};

  /**
   * Right-hand sides are written left to right and pushed reversed. Here a condition like a > 1 is
   * an expression, a comparison, an expression, then an optional E/Ou continuation.
   */
  private static final int[] prodCondicaoComparacao = {INS, REL, INS, RSL};

  private static final int[] prodExpAtomica = {INS};

  /**
   * Marker 29 stands for an empty right side: getProxToken pops it without reading a token.
   * prodFimSeguinte and prodFimTerminal hold the same marker.
   */
  private static final int[] prodFimVazio = {29};

  private static final int[] prodComandoResultado = {CMD, RES};

  /**
   * "(" INS ")" in getErroDesc terms, letting parentheses nest to any depth through INS.
   */
  private static final int[] prodParenteses = {16, INS, 17};

  private static final int[] prodFator = {FAT};

  private static final int[] prodOperacaoExp = {OPE, INS};

  private static final int[] prodFimSeguinte = {29};

  private static final int[] prodMais = {27};

  private static final int[] prodMenos = {26};

  private static final int[] prodVezes = {24};

  private static final int[] prodDividir = {25};

  private static final int[] prodMaior = {19};

  private static final int[] prodMenor = {18};

  private static final int[] prodMaiorIgual = {21};

  private static final int[] prodMenorIgual = {20};

  private static final int[] prodIgual = {22};

  private static final int[] prodDiferente = {23};

  /**
   * Joins conditions right-recursively: after E or Ou a whole new BOL comparison must follow.
   */
  private static final int[] prodLogica = {LOG, BOL};

  private static final int[] prodFimTerminal = {29};

  private static final int[] prodOperadorE = {14};

  private static final int[] prodOperadorOu = {15};

  private static final int[] prodCampo = {0};

  private static final int[] prodTexto = {1};

  private static final int[] prodDecimal = {3};

  private static final int[] prodInteiro = {4};

  private static final int[] prodCaractere = {2};

  /**
   * Se takes a condition and two possibly empty expressions: 5 "(" BOL ";" EXP ";" EXP ")".
   */
  private static final int[] prodFuncaoSe = {5, 16, BOL, 28, EXP, 28, EXP, 17};

  private static final int[] prodFuncaoCopia =
      {6, 16, EXP, 28, EXP, 28, EXP, 17};

  /**
   * Vazio's third argument must be terminal 2, the character token, which is where DialogoVazio
   * places its quoted alignment letter.
   */
  private static final int[] prodFuncaoVazio =
      {7, 16, INS, 28, INS, 28, 2, 17};

  /**
   * Same layout as the text DialogoZero builds: one expression, ";", a second expression, ")".
   */
  private static final int[] prodFuncaoZero = {8, 16, INS, 28, INS, 17};

  /**
   * Data, like Numero below, takes an expression and then a text terminal 1 as its second
   * argument.
   */
  private static final int[] prodFuncaoData =
      {9, 16, INS, 28, 1, 17};

  private static final int[] prodFuncaoExtenso = {10, 16, INS, 17};

  private static final int[] prodFuncaoNumero =
      {11, 16, INS, 28, 1, 17};

  private static final int[] prodFuncaoSomaData =
      {12, 16, INS, 28, INS, 17};

  private static final int[] prodFuncaoTamanho = {13, 16, INS, 17};

  private static final int[] prodPotencia = {30};

  private static final int[] prodFuncaoLog10 = {31, 16, INS, 17};

  private static final int[] prodFuncaoConverteDecimal = {32, 16, INS, 17};

  private static final int[] prodFuncaoValidarNormal = {33, 16, INS, 17};

  private static final int[] prodFuncaoContem = {34, 16, INS, 28, INS, 17};

  private static final int[] prodFuncaoRaizQuadrada =
      {35, 16, INS, 17};

  private static final int[] prodFuncaoLimpaMascara = {36, 16, INS, 17};

  private static final int[] prodFuncaoNotacaoCientifica =
      {37, 16, INS, 17};

  /**
   * Token source; it advances one token per getProxToken call, whether or not the token is
   * accepted.
   */
  private Lexico lex;

  /**
   * Parse stack; it starts as FINAL under BOL and persists between calls.
   */
  private PilhaInt pilha;

  /**
   * tamTab is passed straight to Lexico. FINAL goes in before BOL so it is exposed only after the
   * start symbol and everything it expands to are consumed.
   */
  public SintaticoCondicao(String exp, int tamTab) {
    lex = new Lexico(exp, tamTab);
    pilha = new PilhaInt();
    pilha.por(FINAL);
    pilha.por(BOL);
  }

  /**
   * Expands the stack until the current token is consumed or rejected, stopping at the first
   * terminal comparison, at FINAL or at an error cell. Trace for a > 1, with field 0, ">" 19 and
   * integer 4: token 0 turns BOL into INS REL INS RSL, INS into CMD RES, CMD into FAT and FAT into
   * 0, which matches. Token 19 turns RES into 29, which is popped, then REL into 19, which
   * matches. Token 4 runs INS, CMD and FAT down to 4.
   */
  @Override
  public Token getProxToken() {
    Token tok = lex.getProxToken();
    boolean sair;
    // A token the lexer already marked is returned as is and the stack is left alone, so the next
    // token is checked against the same expectation.
    if (!tok.erro) {
      sair = false;
      while (!sair) {
        if (pilha.topo() == FINAL) {
          if (tok.id != Token.NULO) {
            tok.erro = true;
            tok.tipoErro = Token.TP_SINTATICO;
            tok.erroDesc = "\"" + tok.lexema + "\" após final da expressão é ignorado";
          }
          sair = true;
        } else if (pilha.topo() == 29) {
          pilha.remover();
        } else {
          // A terminal on top ends this call: a match pops it, while a mismatch leaves it in
          // place, so later tokens keep being compared with the same expected one until one fits.
          if (terminal()) {
            if (pilha.topo() == tok.id) {
              pilha.remover();
            } else {
              tok.erro = true;
              tok.tipoErro = Token.TP_SINTATICO;
              tok.erroDesc = getErroDesc(pilha.topo());
            }
            sair = true;
          } else if (naoTerminal()) {
            // Each table row has 38 cells, so tok.id must be 0 to 37 here.
            if (producao(tab[pilha.topo() - BOL][tok.id])) {
              // carregarProd replaces the non-terminal, and the loop re-examines the new top with
              // the same token.
              carregarProd(tab[pilha.topo() - BOL][tok.id]);
            } else {
              // An error cell stops the call with the non-terminal still on the stack, and
              // getErroDesc turns the cell's 300-range code into the message.
              tok.erro = true;
              tok.erroDesc = getErroDesc(tab[pilha.topo() - BOL][tok.id]);
              sair = true;
            }
          }
        }
      }
    }
    return tok;
  }

  /**
   * Pops the non-terminal being expanded, then pushes the right side from its last element to its
   * first so the leftmost symbol ends on top. For PROD_FUNCAO_ZERO the stack gains 17, INS, 28,
   * INS, 16, 8 in that order, leaving 8 to be matched next. A code outside the switch only pops.
   */
  private void carregarProd(int prod) {
    int[] tmp = null;
    int i;
    if (!pilha.vazio()) {
      pilha.remover();
    }
    switch (prod) {
      case PROD_CONDICAO_COMPARACAO:
        tmp = prodCondicaoComparacao;
        break;
      case PROD_EXP_ATOMICA:
        tmp = prodExpAtomica;
        break;
      case PROD_FIM_VAZIO:
        tmp = prodFimVazio;
        break;
      case PROD_COMANDO_RESULTADO:
        tmp = prodComandoResultado;
        break;
      case PROD_PARENTESES:
        tmp = prodParenteses;
        break;
      case PROD_FATOR:
        tmp = prodFator;
        break;
      case PROD_OPERACAO_EXP:
        tmp = prodOperacaoExp;
        break;
      case PROD_FIM_SEGUINTE:
        tmp = prodFimSeguinte;
        break;
      case PROD_MAIS:
        tmp = prodMais;
        break;
      case PROD_MENOS:
        tmp = prodMenos;
        break;
      case PROD_VEZES:
        tmp = prodVezes;
        break;
      case PROD_DIVIDIR:
        tmp = prodDividir;
        break;
      case PROD_MAIOR:
        tmp = prodMaior;
        break;
      case PROD_MENOR:
        tmp = prodMenor;
        break;
      case PROD_MAIOR_IGUAL:
        tmp = prodMaiorIgual;
        break;
      case PROD_MENOR_IGUAL:
        tmp = prodMenorIgual;
        break;
      case PROD_IGUAL:
        tmp = prodIgual;
        break;
      case PROD_DIFERENTE:
        tmp = prodDiferente;
        break;
      case PROD_LOGICA:
        tmp = prodLogica;
        break;
      case PROD_FIM_TERMINAL:
        tmp = prodFimTerminal;
        break;
      case PROD_OPERADOR_E:
        tmp = prodOperadorE;
        break;
      case PROD_OPERADOR_OU:
        tmp = prodOperadorOu;
        break;
      case PROD_CAMPO:
        tmp = prodCampo;
        break;
      case PROD_TEXTO:
        tmp = prodTexto;
        break;
      case PROD_DECIMAL:
        tmp = prodDecimal;
        break;
      case PROD_INTEIRO:
        tmp = prodInteiro;
        break;
      case PROD_CARACTERE:
        tmp = prodCaractere;
        break;
      case PROD_FUNCAO_SE:
        tmp = prodFuncaoSe;
        break;
      case PROD_FUNCAO_COPIA:
        tmp = prodFuncaoCopia;
        break;
      case PROD_FUNCAO_VAZIO:
        tmp = prodFuncaoVazio;
        break;
      case PROD_FUNCAO_ZERO:
        tmp = prodFuncaoZero;
        break;
      case PROD_FUNCAO_DATA:
        tmp = prodFuncaoData;
        break;
      case PROD_FUNCAO_EXTENSO:
        tmp = prodFuncaoExtenso;
        break;
      case PROD_FUNCAO_NUMERO:
        tmp = prodFuncaoNumero;
        break;
      case PROD_FUNCAO_SOMA_DATA:
        tmp = prodFuncaoSomaData;
        break;
      case PROD_FUNCAO_TAMANHO:
        tmp = prodFuncaoTamanho;
        break;
      case PROD_POTENCIA:
        tmp = prodPotencia;
        break;
      case PROD_FUNCAO_LOG10:
        tmp = prodFuncaoLog10;
        break;
      case PROD_FUNCAO_CONVERTE_DECIMAL:
        tmp = prodFuncaoConverteDecimal;
        break;
      case PROD_FUNCAO_VALIDAR_NORMAL:
        tmp = prodFuncaoValidarNormal;
        break;
      case PROD_FUNCAO_CONTEM:
        tmp = prodFuncaoContem;
        break;
      case PROD_FUNCAO_RAIZ_QUADRADA:
        tmp = prodFuncaoRaizQuadrada;
        break;
      case PROD_FUNCAO_LIMPA_MASCARA:
        tmp = prodFuncaoLimpaMascara;
        break;
      case PROD_FUNCAO_NOTACAO_CIENTIFICA:
        tmp = prodFuncaoNotacaoCientifica;
        break;
    }
    if (tmp != null) {
      // empilha a produção da direita para a esquerda
      for (i = tmp.length - 1; i >= 0; i--) {
        pilha.por(tmp[i]);
      }
    }
  }

  /**
   * Takes either a 300-range table code, which yields the list of tokens allowed there, or the id
   * of the terminal expected on top of the stack, which names that single token. Codes with no
   * case give an empty string.
   */
  private String getErroDesc(int tok) {
    switch (tok) {

      case ERRO_INICIO:
        return "Campo, Texto, Número, Função ou '(' esperado";

      case ERRO_APOS_INICIO:
        return "Campo, Texto, Número, Funcao, '(', ')' ou ';' esperado";

      case ERRO_APOS_EXPRESSAO:
        return "'E', 'Ou', ')', '+', '-', '*', '/', '>', '<', '>=', '<=', '<>' ou ';' esperado";

      case ERRO_OPERADOR:
        return "'+', '-', '*' ou '/' esperado";

      case ERRO_OPERANDO:
        return "Campo, Texto, Número ou Função esperada";

      case ERRO_RELACAO:
        return "'>', '<', '>=', '<=', '=' ou '<>' esperado";

      case ERRO_APOS_CONDICAO:
        return "'E', 'Ou' ou ';' esperado";

      case ERRO_LOGICO:
        return "'E' ou 'Ou' esperado";

      case 0:
        return "Campo esperado";

      case 1:
        return "Texto esperado";

      case 4:
        return "Número inteiro esperado";

      case 3:
        return "Número decimal esperado";

      case 2:
        return "Caractere esperado";

      case 5:
        return "Função \"Se\" esperada";

      case 6:
        return "Função \"Copia\" esperada";

      case 7:
        return "Função \"Vazio\" esperada";

      case 9:
        return "Função \"Data\" esperada";

      case 11:
        return "Função \"Numero\" esperada";

      case 12:
        return "Função \"SomaData\" esperada";

      case 10:
        return "Função \"Extenso\" esperada";

      case 8:
        return "Função \"Zero\" esperada";

      case 30:
        return "\"^\" esperado";

      case 13:
        return "Função \"Tamanho\" esperada";

      case 14:
        return "Operador \"E\" esperado";

      case 15:
        return "Operador \"Ou\" esperado";

      case 31:
        return "Função \"Log10\" esperada";

      case 32:
        return "Função \"ConverteDecimal\" esperada";

      case 33:
        return "Função \"ValidarNormal\" esperada";

      case 34:
        return "Função \"Contem\" esperada";

      case 35:
        return "Função \"Raiz Quadrada\" esperada";

      case 36:
        return "Função \"Limpa Mascara\" esperada";

      case 37:
        return "Função \"Notação Cientifica\" esperada";

      case 16:
        return "\"(\" esperado";

      case 17:
        return "\")\" esperado";

      case 28:
        return "\";\" esperado";

      case 27:
        return "\"+\" esperado";

      case 24:
        return "\"*\" esperado";

      case 25:
        return "\"/\" esperado";

      case 18:
        return "\"<\" esperado";

      case 19:
        return "\">\" esperado";

      case 20:
        return "\"<=\" esperado";

      case 21:
        return "\">=\" esperado";

      case 22:
        return "\"=\" esperado";

      case 23:
        return "\"<>\" esperado";

      case 26:
        return "\"-\" esperado";
    }
    return "";
  }

  /**
   * Codes 0 to 99; FINAL and the marker 29 are handled before this check in getProxToken.
   */
  private boolean terminal() {
    return pilha.topo() >= 0 && pilha.topo() < BOL;
  }

  /**
   * Codes 100 to 199, though only BOL through FAT have rows in tab.
   */
  private boolean naoTerminal() {
    return pilha.topo() >= BOL && pilha.topo() < 200;
  }

  /**
   * Separates production codes 200 to 299 from error codes 300 and above among table cells.
   */
  private boolean producao(int num) {
    return num >= 200 && num < 300;
  }
}
