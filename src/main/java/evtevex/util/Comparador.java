/*
 * Orders table rows by one column, comparing values by their type and falling back to text, with
 * an optional tie-breaking column; the final result is multiplied by sentido to set the direction.
 */
package evtevex.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Compara linhas de tabela (Object[]) pela coluna informada.
 * sentido 1 ordena crescente e -1 decrescente; nulos ficam no fim.
 */
public class Comparador implements Comparator<Object[]> {

    /**
     * Index into each row; both rows must be long enough to hold it.
     */
    private int coluna;
    /**
     * -1 means there is no tie-break column.
     */
    private int colunaAuxiliar = -1;
    private int sentido;
    private boolean removerTagsHTML = false;
    /**
     * Locale-sensitive ordering from the default locale, used for the final text comparison.
     */
    private Collator collator = Collator.getInstance();

    public Comparador(int coluna, int sentido) {
        this.coluna = coluna;
        this.sentido = sentido;
    }

    /**
     * Empate na coluna é desfeito pela coluna auxiliar
     */
    public Comparador(int coluna, int colunaAuxiliar, int sentido) {
        this(coluna, sentido);
        this.colunaAuxiliar = colunaAuxiliar;
    }

    /**
     * removerTagsHTML: textos em HTML são comparados sem as tags
     */
    public Comparador(int coluna, int sentido, boolean removerTagsHTML) {
        this(coluna, sentido);
        this.removerTagsHTML = removerTagsHTML;
    }

    @Override
    public int compare(Object[] a, Object[] b) {
        int r = compara(a[coluna], b[coluna]);
        if (r == 0 && colunaAuxiliar > -1) {
            r = compara(a[colunaAuxiliar], b[colunaAuxiliar]);
        }
        // The tie-break result is reversed too, and so is null placement: nulls go last with
        // sentido 1 but first with -1.
        return r * sentido;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int compara(Object a, Object b) {
        if (a == null || b == null) {
            // Two nulls are equal; a single null sorts after any value.
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        if (a instanceof Number && b instanceof Number) {
            // Mixed numeric types compare by value, so Integer 3 and Long 3 are equal.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        // Strings are excluded so they reach the text rules below instead of plain String order.
        if (a.getClass() == b.getClass() && a instanceof Comparable && !(a instanceof String)) {
            return ((Comparable) a).compareTo(b);
        }
        String sa = texto(a);
        String sb = texto(b);
        // números e datas digitados como texto
        if (Funcoes.isNumeric(sa) && Funcoes.isNumeric(sb)) {
            // Numeric text compares by value, so "10" comes after "9", while the collator alone
            // would put "10" first.
            return Double.compare(Double.parseDouble(Funcoes.limpaDecimal(sa)), Double.parseDouble(Funcoes.limpaDecimal(sb)));
        }
        // Text that verificaData accepts on both sides is compared as dates.
        if (Funcoes.verificaData(sa) && Funcoes.verificaData(sb)) {
            return Funcoes.comparaData(sa, sb);
        }
        return collator.compare(sa, sb);
    }

    private String texto(Object o) {
        String s = o.toString().trim();
        // Everything from a < to the next > is removed before trimming again.
        return removerTagsHTML ? s.replaceAll("<[^>]*>", "").trim() : s;
    }
}
