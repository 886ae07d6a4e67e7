/*
 * Parses an expression string into an Arvore tree by recursive descent. A parse creates a Lexico
 * over the text, reads the first token and parses one instruction. The private methods all work
 * through the shared fields lex and tok: they advance with proximoToken and check expected tokens
 * with aceitar. Instructions are factors joined by arithmetic operators, and function calls parse
 * their arguments recursively; only SE's condition goes through the logical and relational levels.
 * Field names met while parsing are collected for getIdentificadores, and each call to analisar or
 * analisarCondicao resets all of this state.
 */
package evtevex.util.expressao.parser;

import java.util.ArrayList;

public class Sintatico {

    private Lexico lex;
    /**
     * Current lookahead token: each analisar method expects it on the first token of its construct
     * on entry and leaves it on the first token after that construct.
     */
    private Token tok;
    /**
     * Stays null until the first parse; each parse assigns a fresh list, filled in reading order
     * with repeats kept.
     */
    private ArrayList<String> identificadores = null;

    /**
     * Requires the whole text to be consumed: for "a b" the instruction stops at b, and
     * aceitar(NULO) then throws "Operador aritmético esperado".
     */
    public Arvore analisar(String expressao) throws ExpressaoException {
        identificadores = new ArrayList<String>();
        Arvore arvore = null;
        lex = new Lexico(expressao, 8);
        // Cleared so that proximoToken's end-of-input check does not fire on a NULO token left
        // over from an earlier parse on this instance.
        tok = null;
        proximoToken();
        arvore = analisarInstrucao();
        aceitar(Token.NULO);
        return arvore;
    }

    /**
     * Same steps as analisar but without the final aceitar(NULO), so tokens after the first
     * instruction are left unread; for example, "a ) b" returns the Ident node for a with no
     * error.
     */
    public Arvore analisarCondicao(String expressao) throws ExpressaoException{
        identificadores = new ArrayList<String>();
        Arvore arvore = null;
        lex = new Lexico(expressao, 8);
        tok = null;
        proximoToken();
        arvore = analisarInstrucao();
        return arvore;
    }

    /**
     * Returns the list object from the latest parse itself; the next parse assigns a new list
     * rather than clearing this one.
     */
    public ArrayList<String> getIdentificadores(){
        return identificadores;
    }

    /**
     * All four arithmetic operators share one level and group left to right, so 2 + 3 * 4 builds
     * Operacao(Operacao(2, 3, +), 4, *). Every node in the chain gets the position of the
     * instruction's first token.
     */
    private Arvore analisarInstrucao() {
        int pos = tok.pos;
        Arvore arvore = analisarFator();
        if (tok.operadorMatematico()) {
            Arvore esq = arvore;
            int op = tok.id;
            proximoToken();
            // Checked before reading the operand, because analisarFator returns null for a token
            // such as ')' in "2 + )".
            validarTermo();
            Arvore dir = analisarFator();
            while (tok.operadorMatematico()) {
                // Folds the pair read so far into the left side before the next operator and
                // operand replace op and dir.
                esq = new Arvore.Operacao(pos, esq, dir, op);
                op = tok.id;
                proximoToken();
                validarTermo();
                dir = analisarFator();
            }
            arvore = new Arvore.Operacao(pos, esq, dir, op);
        }
        return arvore;
    }

    /**
     * Picks a branch from the current token. At end of input it returns Nulo without advancing, so
     * callers reach aceitar on NULO. A token matching no branch and not an arithmetic operator,
     * such as ';', ')' or '<', yields null and stays current for the caller.
     */
    private Arvore analisarFator() {
        Arvore arvore = null;
        if (tok.id == Token.NULO) {
            arvore = new Arvore.Nulo();
        } else if (tok.id == Token.IDENT) {
            // Read before proximoToken, which replaces tok.
            identificadores.add(tok.lexema);
            arvore = new Arvore.Ident(tok.pos, tok.lexema);
            proximoToken();
        } else if (tok.literal()) {
            arvore = new Arvore.Literal(tok.pos, tok.instancia());
            proximoToken();
        } else if (tok.id == Token.ABRE) {
            proximoToken();
            arvore = analisarInstrucao();
            aceitar(Token.FECHA);
        } else if (tok.id == Token.SE) {
            arvore = analisarSe();
        } else if (tok.id == Token.COPIA) {
            arvore = analisarCopia();
        } else if (tok.id == Token.VAZIO) {
            arvore = analisarVazio();
        } else if (tok.id == Token.ZERO) {
            arvore = analisarZero();
        } else if (tok.id == Token.DATA) {
            arvore = analisarData();
        } else if (tok.id == Token.EXTENSO) {
            arvore = analisarExtenso();
        }  else if (tok.id == Token.NUMERO) {
            arvore = analisarNumero();
        } else if (tok.id == Token.SOMADATA) {
            arvore = analisarSomaData();
        } else if (tok.id == Token.TAMANHO) {
            arvore = analisarTamanho();
        } else if (tok.id == Token.SOMATORIO) {
            arvore = analisarSomatorio();
        }
         else if (tok.id == Token.SOMATORIO_AVANCADO) {
            arvore = analisarSomatorioAvancado();
        }
        else if (tok.id == Token.MEDIA) {
            arvore = analisarMedia();
        } else if (tok.id == Token.CONTEM) {
            arvore = analisarContem();
        } else if (tok.id == Token.CARACTER) {
            arvore = analisarCaracter();
        } else if (tok.id == Token.CARACTERESC) {
            arvore = analisarCaracterESC();
        } else if (tok.operadorMatematico()) {
            throw new ExpressaoException("Campo, Texto, Número, Função ou '(' esperado", tok.pos);
        }
        return arvore;
    }

    /**
     * Expects SE ( logical condition ; instruction ; instruction ); the position is taken before
     * the keyword is consumed.
     */
    private Arvore analisarSe() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore cond = analisarLogico();
        aceitar(Token.PONTO_VIRGULA);
        Arvore exp1 = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore exp2 = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.Se(pos, cond, exp1, exp2);
    }

    private Arvore analisarCopia() {
        int posicao = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore pos = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore qtde = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.Copia(posicao, exp, pos, qtde);
    }

    private Arvore analisarVazio() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore tam = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        // Kept because aceitar advances tok; instancia drops the first and last character and
        // charAt(0) takes what follows, so a CHAR lexeme 'D' gives 'D'.
        Token alin = tok;
        aceitar(Token.CHAR);
        aceitar(Token.FECHA);
        return new Arvore.Vazio(pos, exp, tam, alin.instancia().toString().charAt(0));
    }

    private Arvore analisarZero() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore tam = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.Zero(pos, exp, tam);
    }

     private Arvore analisarData() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        // TEXTO token saved before aceitar; instancia supplies its text without the first and last
        // character.
        Token masc = tok;
        aceitar(Token.TEXTO);
        aceitar(Token.FECHA);
        return new Arvore.Data(pos, exp, masc.instancia().toString());
    }

     private Arvore analisarExtenso() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.Extenso(pos, exp);
    }


     private Arvore analisarNumero() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Token masc = tok;
        aceitar(Token.TEXTO);
        aceitar(Token.FECHA);
        return new Arvore.Numero(pos, exp, masc.instancia().toString());
    }

     private Arvore analisarSomaData() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Arvore dias = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.SomaData(pos, exp,dias);
    }

     private Arvore analisarTamanho() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.FECHA);
        return new Arvore.Tamanho(pos, exp);
    }

     private Arvore analisarSomatorio() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Token campo = tok;
        // Only a bare field name is accepted as the argument, not an expression; its lexeme is
        // added to identificadores like any Ident.
        identificadores.add(campo.lexema);
        aceitar(Token.IDENT);
        aceitar(Token.FECHA);
        return new Arvore.Somatorio(pos, campo.lexema);
    }

     private Arvore analisarSomatorioAvancado() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Token campo = tok;
        identificadores.add(campo.lexema);
        aceitar(Token.IDENT);
        aceitar(Token.PONTO_VIRGULA);
        Token casas = tok;
        aceitar(Token.INTEIRO);
        aceitar(Token.FECHA);
        // The INTEIRO lexeme is converted with Integer.parseInt, so "2" gives 2.
        return new Arvore.SomatorioAvancado(pos, campo.lexema, Integer.parseInt(casas.lexema));
    }

     private Arvore analisarCaracterESC() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Token campo = tok;
        // A single quoted character ("E") is lexed as CHAR.
        aceitar(tok.id == Token.CHAR ? Token.CHAR : Token.TEXTO);
        aceitar(Token.FECHA);
        // Passes the raw lexeme, first and last character included, unlike analisarData and
        // analisarContem, which pass instancia().
        return new Arvore.CaracterESC(pos, campo.lexema);
    }

     private Arvore analisarCaracter() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Token campo = tok;
        aceitar(Token.INTEIRO);
        aceitar(Token.FECHA);
        // The INTEIRO lexeme is passed as a string, not converted to a number.
        return new Arvore.Caracter(pos, campo.lexema);
    }

     private Arvore analisarMedia() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Token campo = tok;
        identificadores.add(campo.lexema);
        aceitar(Token.IDENT);
        aceitar(Token.FECHA);
        return new Arvore.Media(pos, campo.lexema);
    }

     private Arvore analisarContem() {
        int pos = tok.pos;
        proximoToken();
        aceitar(Token.ABRE);
        Arvore exp = analisarInstrucao();
        aceitar(Token.PONTO_VIRGULA);
        Token item = tok;
        aceitar(Token.TEXTO);
        aceitar(Token.FECHA);
        return new Arvore.Contem(pos, exp,item.instancia().toString());
    }


    // Lógico :  Relacional (ou logico | e logico)*
    private Arvore analisarLogico() {
        // E and OU share one level and group left to right: a = 1 OU b = 2 E c = 3 builds ((a = 1
        // OU b = 2) E c = 3).
        int pos = tok.pos;
        Arvore arvore = analisarRelacional();
        if (tok.operadorLogico()) {
            Arvore esq = arvore;
            int op = tok.id;
            proximoToken();
            validarTermo();
            Arvore dir = analisarRelacional();
            while (tok.operadorLogico()) {
                esq = new Arvore.Operacao(pos, esq, dir, op);
                op = tok.id;
                proximoToken();
                validarTermo();
                dir = analisarRelacional();
            }
            arvore = new Arvore.Operacao(pos, esq, dir, op);
        }
        return arvore;
    }

    // Relacional :  Instrução (< | > | <= | >= | = | <>) Instrução
    private Arvore analisarRelacional() {
        int pos = tok.pos;
        Arvore arvore = analisarInstrucao();
        // A relational operator is mandatory, so SE(a; 1; 2) fails here at the ';' after a.
        if (!tok.operadorRelacional()) {
            throw new ExpressaoException("Erro: Operador relacional esperado.", tok.pos);
        }
        Arvore esq = arvore;
        int op = tok.id;
        proximoToken();
        validarTermo();
        Arvore dir = analisarInstrucao();
        // Chained comparisons fold left: a < b < c builds Operacao(Operacao(a, b, <), c, <).
        while (tok.operadorRelacional()) {
            esq = new Arvore.Operacao(pos, esq, dir, op);
            op = tok.id;
            proximoToken();
            validarTermo();
            dir = analisarInstrucao();
        }
        arvore = new Arvore.Operacao(pos, esq, dir, op);
        return arvore;
    }

    private void aceitar(int token) {
        if (tok.id == token) {
            // NULO is never advanced past, because proximoToken throws once the current token is
            // NULO.
            if (token != Token.NULO) {
                proximoToken();
            }
        } else {
            if (token == Token.NULO) {
                // Expecting NULO means a full expression was parsed and a token remains, so the
                // message asks for an operator that could have continued it.
                throw new ExpressaoException("Erro: Operador aritmético esperado.", tok.pos);
            } else {
                throw new ExpressaoException("Erro: \"" + Token.getIdStr(token) + "\" esperado.", tok.pos);
            }
        }
    }

    private void proximoToken() {
        // Stops any read past the end of input, which also turns a missing argument or ')' at the
        // end into this error.
        if ( (tok != null) && (tok.id == Token.NULO) ) {
            throw new ExpressaoException("Campo, Texto, Número, Função ou '(' esperado", tok.pos);
        } else {
            tok = lex.getProxToken();
        }
    }

    // Após um token operador esperamos um campo, literal, função ou '('
    private void validarTermo() {
        // funcao accepts the same fifteen function ids that have branches in analisarFator.
        if ( (tok.id == Token.NULO) || ( (tok.id != Token.IDENT) &&
                (!(tok.literal())) && (!(tok.funcao())) && (tok.id != Token.ABRE)) ) {
            throw new ExpressaoException("Campo, Texto, Número, Função ou '(' esperado", tok.pos);
        }
    }

}
