/*
 * A value key made of a code and a material number, with no setters. equals and hashCode ignore
 * letter case in the code, so ("ab", 1) and ("AB", 1) are equal and hash alike in hash-based
 * collections.
 */
package evtevex.comum.dados.faturamento;

public class DadosExamePaiAgrupamento {

    private String codigo;
    private int material;

    public DadosExamePaiAgrupamento(String codigo, int material) {
        this.codigo = codigo;
        this.material = material;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getMaterial() {
        return material;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((codigo == null) ? 0 : hashIgnoreCase(codigo));
        result = prime * result + material;
        return result;
    }

    /**
     * Passes each code point through toUpperCase and then toLowerCase before applying the usual
     * multiply-by-31 string hash, so codes that differ only in case produce the same value.
     */
    private static int hashIgnoreCase(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        DadosExamePaiAgrupamento other = (DadosExamePaiAgrupamento) obj;
        if (!codigo.equalsIgnoreCase(other.codigo)) {
            return false;
        }
        if (material != other.material) {
            return false;
        }
        return true;
    }

}
