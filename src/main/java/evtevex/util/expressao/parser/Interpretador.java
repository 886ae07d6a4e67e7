/*
 * Evaluates Arvore trees bottom-up as a Visitor: each visit method first visits its child
 * subtrees, then reads their valor and stores its own result in the node's valor. resolver builds
 * a tree from text with Sintatico and returns the root's value. resolverCondicao returns the
 * evaluated tree itself, so the caller reads its valor. Ident nodes read the name and value pairs
 * passed to setCampos, the only state kept between calls, so setCampos has to run first for
 * identifiers to resolve. Somatorio, SomatorioAvancado and Media evaluate to empty text here.
 */
package evtevex.util.expressao.parser;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.matricial.CharImpressao;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Interpretador implements Visitor {

    /**
     * Flat array of alternating name and value; empty until setCampos, so every identifier starts
     * out null.
     */
    private Object[] campoValor = new Object[]{};

    public void setCampos(Object[] campos) {
        // A null or odd-length array is ignored and the previous pairs stay. An accepted array is
        // kept by reference, so later changes to it show in lookups.
        if (campos != null && (campos.length % 2) == 0) {
            this.campoValor = campos;
        }
    }

    public Object resolver(String expressao) throws ExpressaoException {
        Sintatico s = new Sintatico();
        Arvore exp = s.analisar(expressao);

        // After this walk every node reachable from the root holds its valor; the root's is the
        // result.
        visitar(exp);
        return valor(exp);
    }

    public Arvore resolverCondicao(String condicao) throws ExpressaoException {
        Arvore exp;
        Sintatico s = new Sintatico();

        exp = s.analisarCondicao(condicao);

        visitar(exp);

        return exp;
    }

    @Override
    public void visitarContem(Arvore.Contem arvore) {
        Object valor;

        visitar(arvore.exp);

        valor = valor(arvore.exp);

        if (valor instanceof String) {
            // A text value is searched for item as a substring ignoring case, e.g. "Abcd" contains
            // "bc".
            arvore.valor = valor.toString().toLowerCase().contains(arvore.item.toLowerCase());
        } else if (valor instanceof Object[]) {
            boolean encontrado = false;
            // An array value needs an element equal to item ignoring case; a substring of an
            // element does not count.
            for (String item : StringUtil.getArrayString(valor)) {
                if (item.equalsIgnoreCase(arvore.item)) {
                    arvore.valor = Boolean.TRUE;
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                arvore.valor = Boolean.FALSE;
            }
        } else {
            // Null and any other type never contain the item.
            arvore.valor = Boolean.FALSE;
        }
    }

    @Override
    public void visitarCopia(Arvore.Copia arvore) {
        visitar(arvore.exp);
        visitar(arvore.pos);
        visitar(arvore.qtde);

        Object valor = valor(arvore.exp);
        if (valor == null) {
            arvore.valor = "";
        } else {
            String str = valor.toString();
            // pos is 1-based; a start outside 1 to the text length leaves valor unchanged.
            int pos = ExpUtil.valorInt(valor(arvore.pos));
            int qtd = ExpUtil.valorInt(valor(arvore.qtde));

            if (pos > 0 && pos <= str.length()) {
                // qtd is clipped at the end of the text: for "abcdef" with pos 3 and qtd 10, 3 +
                // 10 - 1 exceeds 6, so qtd becomes 4 and the result is "cdef".
                qtd = (pos + qtd - 1 > str.length() ? str.length() - pos + 1 : qtd);
                arvore.valor = str.substring(pos - 1, pos + qtd - 1);
            }
        }
    }

    @Override
    public void visitarData(Arvore.Data arvore) {
        String masc;
        Object valor;

        visitar(arvore.exp);

        valor = valor(arvore.exp);

        if (valor == null) {
            arvore.valor = "";
        } else {
            // Mask letters 'a' and 'h' become 'y' and 'k', so "dd/MM/aaaa hh:mm" is applied as
            // "dd/MM/yyyy kk:mm".
            masc = arvore.masc.replace('a', 'y').replace('h', 'k');

            valor = ExpUtil.valorData(valor);
            // A value that valorData cannot read leaves valor unchanged.
            if (valor != null) {
                arvore.valor = new SimpleDateFormat(masc).format((Date) valor);
            }
        }
    }

    @Override
    public void visitarExtenso(Arvore.Extenso arvore) {

        visitar(arvore.exp);

        Object valor = arvore.exp.valor;

        if (valor == null) {
            arvore.valor = "";
        } else if (valor instanceof Number) {
            arvore.valor = StringUtil.extenso(((Number) valor).floatValue());
        } else if (StringUtil.validaNumero(valor.toString())) {
            arvore.valor = StringUtil.extenso(Float.parseFloat(StringUtil.strDecimal(valor.toString())));
        }
    }

    @Override
    public void visitarIdent(Arvore.Ident arvore) {
        arvore.valor = getValorCampo(arvore.ident);
    }

    @Override
    public void visitarNulo(Arvore.Nulo arvore) {
        arvore.valor = null;

    }

    @Override
    public void visitarNumero(Arvore.Numero arvore) {
        Object tmp;
        double valor = 0.0;

        visitar(arvore.exp);

        tmp = valor(arvore.exp);

        // Null gives empty text; a non-null value that is not numeric is formatted as 0.
        if (tmp == null) {
            arvore.valor = "";
            return;
        } else if (tmp instanceof Number) {
            valor = ((Number) tmp).doubleValue();
        } else if (StringUtil.validaNumero(tmp.toString())) {
            valor = Double.parseDouble(StringUtil.strDecimal(tmp.toString()));
        }

        String masc = arvore.masc;
        masc = StringUtil.trocarCaractere(masc, ',', '.');

        // A mask that fails validaMascaraNumero is replaced by the default DecimalFormat pattern.
        arvore.valor = (StringUtil.validaMascaraNumero(masc) ? new DecimalFormat(masc).format(valor) : new DecimalFormat().format(valor));
    }

    @Override
    public void visitarOperacao(Arvore.Operacao arvore) {
        Object esq;
        Object dir;

        visitar(arvore.esq);
        visitar(arvore.dir);

        esq = valor(arvore.esq);
        dir = valor(arvore.dir);

        // Codes 29 to 32 are arithmetic. Every other code, the logical ones included, goes to
        // ExpUtil.compara, which returns false for codes it does not know.
        switch (arvore.op) {
            case 29:
                arvore.valor = ExpUtil.multiplicar(esq, dir);
                break;
            case 30:
                arvore.valor = ExpUtil.dividir(esq, dir);
                break;
            case 31:
                arvore.valor = ExpUtil.subtrair(esq, dir);
                break;
            case 32:
                arvore.valor = ExpUtil.somar(esq, dir);
                break;
            default:
                arvore.valor = ExpUtil.compara(esq, dir, arvore.op);
                break;
        }
    }

    @Override
    public void visitarSe(Arvore.Se arvore) {

        // Both branches are evaluated whatever the condition; a null or non-Boolean condition
        // selects exp2.
        visitar(arvore.cond);
        visitar(arvore.exp1);
        visitar(arvore.exp2);

        Object valor = valor(arvore.cond);

        if (valor instanceof Boolean && ((Boolean) valor).booleanValue()) {
            arvore.valor = valor(arvore.exp1);
        } else {
            arvore.valor = valor(arvore.exp2);
        }
    }

    @Override
    public void visitarSomaData(Arvore.SomaData arvore) {

        visitar(arvore.exp);
        visitar(arvore.dias);

        Calendar calendario = Calendar.getInstance();
        Date data = ExpUtil.valorData(arvore.exp.valor);

        // A missing or unreadable date falls back to the current date and time.
        calendario.setTime((data == null ? new Date() : data));
        // Calendar.add carries into months and years, e.g. 30 January plus 3 days gives 2
        // February.
        calendario.add(Calendar.DAY_OF_MONTH, ExpUtil.valorInt(arvore.dias.valor));

        arvore.valor = calendario.getTime();
    }

    @Override
    public void visitarTamanho(Arvore.Tamanho arvore) {
        Object valor;

        visitar(arvore.exp);

        valor = valor(arvore.exp);

        // Length of the value's text as a Long; null counts as 0.
        arvore.valor = (valor == null ? new Long(0) : new Long(valor.toString().length()));
    }

    @Override
    public void visitarVazio(Arvore.Vazio arvore) {
        Object valor;
        int tam;

        visitar(arvore.exp);
        visitar(arvore.tam);

        valor = valor(arvore.exp);
        tam = ExpUtil.valorInt(valor(arvore.tam));

        if (valor == null) {
            arvore.valor = "";
        } else {
            StringBuilder bui = new StringBuilder(valor.toString());

            // A tam no larger than the text adds no padding.
            switch (arvore.alin) {
                // Each pass adds one space on each side, then the text is cut to tam, so "ab" with
                // tam 5 goes to 4, then 6 characters, and is cut to two spaces, "ab", one space.
                // Text already longer than tam is also cut, unlike with 'd' and 'e'.
                case 'c':
                    while (bui.length() < tam) {
                        bui.append(' ');
                        bui.insert(0, ' ');

                    }

                    if (bui.length() > tam) {
                        bui.setLength(tam);
                    }
                    break;
                case 'd':
                    while (bui.length() < tam) {
                        bui.insert(0, ' ');
                    }
                    break;
                case 'e':
                    while (bui.length() < tam) {
                        bui.append(' ');
                    }
                    break;
                default:
                    break;
            }

            arvore.valor = bui.toString();
        }
    }

    @Override
    public void visitarZero(Arvore.Zero arvore) {
        Object valor;
        int tam;

        visitar(arvore.exp);
        visitar(arvore.tam);

        valor = valor(arvore.exp);
        tam = ExpUtil.valorInt(valor(arvore.tam));

        if (valor == null) {
            arvore.valor = "";
        } else {
            StringBuilder bui = new StringBuilder(valor.toString());

            // Zeros go on the left until tam is reached, e.g. "7" with tam 3 gives "007"; longer
            // text is kept whole.
            while (bui.length() < tam) {
                bui.insert(0, '0');
            }

            arvore.valor = bui.toString();
        }
    }

    /**
     * Null children are skipped, so visit methods can visit optional subtrees without checks.
     */
    protected void visitar(Arvore arvore) {
        if (arvore != null) {
            arvore.aceitar(this);
        }
    }

    /**
     * Null-safe read of a child's result.
     */
    protected Object valor(Arvore arvore) {
        return (arvore == null ? null : arvore.valor);
    }

    protected Object getValorCampo(String campo) {
        // The bound length - 2 keeps i + 1 inside the array. Keys that are not Strings are
        // skipped, and when a name repeats, the first match ignoring case wins.
        for (int i = 0; i <= (this.campoValor.length - 2); i += 2) {
            if (this.campoValor[i] instanceof String && ((String) this.campoValor[i]).equalsIgnoreCase(campo)) {
                return this.campoValor[i + 1];
            }
        }

        // An unknown name evaluates to null.
        return null;
    }

    @Override
    public void visitarSomatorio(Arvore.Somatorio arvore) {
        // Yields empty text whatever campo holds.
        arvore.valor = "";
    }

    @Override
    public void visitarSomatorioAvancado(Arvore.SomatorioAvancado arvore) {
        arvore.valor = "";
    }

    @Override
    public void visitarMedia(Arvore.Media arvore) {
        arvore.valor = "";
    }

    @Override
    public void visitarCaracter(Arvore.Caracter arvore) {
        Object valor = arvore.codigo;
        // A numeric code becomes the Character with that code, e.g. "65" gives 'A'; any other code
        // gives empty text.
        if (Funcoes.isNumeric((String) valor)) {
            int c = Integer.valueOf(valor.toString());
            arvore.valor = (char) c;
        } else {
            arvore.valor = "";
        }
    }

    @Override
    public void visitarCaracterESC(Arvore.CaracterESC arvore) {
        Object valor = arvore.codigo;
        if (valor != null) {
            // Double quotes are removed and only the first remaining character is joined to
            // CharImpressao.ESC.
            arvore.valor = CharImpressao.ESC + valor.toString().replaceAll("\"", "").toCharArray()[0];
        } else {
            arvore.valor = "";
        }

    }
}
