/*
 * Defines the node types of an evaluable expression tree. Each subclass holds its operand subtrees
 * or text arguments. The inherited valor field receives the node's result once it is evaluated.
 * Evaluation uses double dispatch: aceitar on a node calls the Visitor method for that exact
 * subclass but never descends into children, so the visitor walks subtrees itself (Interpretador
 * visits children first, then reads their valor). Constructors are package-private, so only code
 * in this package builds trees.
 */
package evtevex.util.expressao.parser;

public abstract class Arvore {

    /**
     * Result of evaluating this node: null until a visitor sets it, except in Literal, whose
     * constructor fills it; a parent reads it only after visiting the child.
     */
    public Object valor;
    /**
     * Source position of the node, the same kind of value ExpressaoException carries; Nulo uses
     * -1.
     */
    public int pos;

    public Arvore(int pos) {
        this.pos = pos;
    }

    /**
     * Each subclass except Literal calls the Visitor method named after it, passing itself; child
     * nodes are left for the visitor to visit.
     */
    public abstract void aceitar(Visitor v);

    public static class Nulo extends Arvore {

        Nulo() {
            // Nulo has no source text, so its position is -1; Interpretador evaluates it to null.
            super(-1);
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarNulo(this);
        }
    }

    public static class Operacao extends Arvore {

        public Arvore esq;
        public Arvore dir;
        /**
         * Operator code: Interpretador maps 29, 30, 31 and 32 to multiply, divide, subtract and
         * add, and hands any other code to ExpUtil.compara.
         */
        public int op;

        Operacao(int pos, Arvore esq, Arvore dir, int op) {
            super(pos);
            this.esq = esq;
            this.dir = dir;
            this.op = op;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarOperacao(this);
        }
    }

    /**
     * Interpretador picks exp1 only when cond evaluates to Boolean true, otherwise exp2, after
     * evaluating both.
     */
    public static class Se extends Arvore {

        public Arvore cond;
        public Arvore exp1;
        public Arvore exp2;

        Se(int pos, Arvore cond, Arvore exp1, Arvore exp2) {
            super(pos);
            this.cond = cond;
            this.exp1 = exp1;
            this.exp2 = exp2;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarSe(this);
        }
    }

    public static class Copia extends Arvore {

        public Arvore exp;
        /**
         * This field hides the inherited int pos: inside Copia, pos is the 1-based start subtree,
         * and the source position passed as posicao is reached only as super.pos or through an
         * Arvore reference.
         */
        public Arvore pos;
        /**
         * Count of characters to copy; Interpretador clips it at the end of the text.
         */
        public Arvore qtde;

        Copia(int posicao, Arvore exp, Arvore pos, Arvore qtde) {
            super(posicao);
            this.exp = exp;
            this.pos = pos;
            this.qtde = qtde;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarCopia(this);
        }
    }

    public static class Vazio extends Arvore {

        public Arvore exp;
        public Arvore tam;
        /**
         * Alignment read by Interpretador: 'c' centers, 'd' pads on the left, 'e' pads on the
         * right, any other char leaves the text unpadded.
         */
        public char alin;

        Vazio(int pos, Arvore exp, Arvore tam, char alin) {
            super(pos);
            this.exp = exp;
            this.tam = tam;
            this.alin = alin;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarVazio(this);
        }
    }

    public static class Zero extends Arvore {

        public Arvore exp;
        /**
         * Target width; Interpretador left-pads the text with '0' up to it and never truncates.
         */
        public Arvore tam;

        Zero(int pos, Arvore exp, Arvore tam) {
            super(pos);
            this.exp = exp;
            this.tam = tam;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarZero(this);
        }
    }

    public static class Data extends Arvore {

        public Arvore exp;
        /**
         * Date pattern in which Interpretador turns 'a' into 'y' and 'h' into 'k' before giving it
         * to SimpleDateFormat.
         */
        public String masc;

        Data(int pos, Arvore exp, String masc) {
            super(pos);
            this.exp = exp;
            this.masc = masc;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarData(this);
        }
    }

    public static class Extenso extends Arvore {

        public Arvore exp;

        Extenso(int pos, Arvore exp) {
            super(pos);
            this.exp = exp;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarExtenso(this);
        }
    }

    public static class Numero extends Arvore {

        public Arvore exp;
        /**
         * DecimalFormat pattern; Interpretador uses the default format when it is not a valid
         * mask.
         */
        public String masc;

        Numero(int pos, Arvore exp, String masc) {
            super(pos);
            this.exp = exp;
            this.masc = masc;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarNumero(this);
        }
    }

    public static class SomaData extends Arvore {

        public Arvore exp;
        /**
         * Day count added to the date; a negative count moves it back.
         */
        public Arvore dias;

        SomaData(int pos, Arvore exp, Arvore dias) {
            super(pos);
            this.exp = exp;
            this.dias = dias;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarSomaData(this);
        }
    }

    public static class Tamanho extends Arvore {

        public Arvore exp;

        Tamanho(int pos, Arvore exp) {
            super(pos);
            this.exp = exp;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarTamanho(this);
        }
    }

    public static class Somatorio extends Arvore {

        public String campo;

        Somatorio(int pos, String campo) {
            super(pos);
            // A null field name becomes empty text; any other is stored lowercased.
            this.campo = (campo == null ? "" : campo.toLowerCase());
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarSomatorio(this);
        }
    }

    public static class SomatorioAvancado extends Arvore {

        public String campo;
        /**
         * The constructor always replaces this initial 2 with its casas argument.
         */
        public int casas = 2;

        SomatorioAvancado(int pos, String campo, int casas) {
            super(pos);
            // Same null and case handling as in Somatorio.
            this.campo = (campo == null ? "" : campo.toLowerCase());
            this.casas = casas;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarSomatorioAvancado(this);
        }
    }

    public static class Caracter extends Arvore {

        public String codigo;

        Caracter(int pos, String caracter) {
            super(pos);
            // Stored lowercased, or empty when null; Interpretador turns a numeric code into the
            // character with that code.
            this.codigo = (caracter == null ? "" : caracter.toLowerCase());
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarCaracter(this);
        }
    }

    public static class CaracterESC extends Arvore {

        public String codigo;

        CaracterESC(int pos, String caracter) {
            super(pos);
            // Same normalisation as Caracter; Interpretador strips double quotes and joins the
            // first remaining character to CharImpressao.ESC.
            this.codigo = (caracter == null ? "" : caracter.toLowerCase());
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarCaracterESC(this);
        }
    }

    public static class Media extends Arvore {

        public String campo;

        Media(int pos, String campo) {
            super(pos);
            this.campo = (campo == null ? "" : campo.toLowerCase());
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarMedia(this);
        }
    }

    public static class Contem extends Arvore {

        public Arvore exp;
        /**
         * Text looked for, matched without case inside a String value or against each element of
         * an array value.
         */
        public String item;

        Contem(int pos, Arvore exp, String item) {
            super(pos);
            this.exp = exp;
            this.item = item;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarContem(this);
        }
    }

    public static class Ident extends Arvore {

        /**
         * Name looked up, ignoring case, among the pairs given to Interpretador.setCampos.
         */
        public String ident;

        Ident(int pos, String ident) {
            super(pos);
            this.ident = ident;
        }

        @Override
        public void aceitar(Visitor v) {
            v.visitarIdent(this);
        }
    }

    public static class Literal extends Arvore {

        /**
         * The value is fixed when the node is built, so it goes straight into valor instead of
         * being computed by a visitor.
         */
        Literal(int pos, Object valor) {
            super(pos);
            this.valor = valor;
        }

        /**
         * Calls no visitor method, so evaluation leaves the constructor's valor in place.
         */
        @Override
        public void aceitar(Visitor v) {
        }
    }
}
