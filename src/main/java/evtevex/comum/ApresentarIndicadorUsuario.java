/*
 * Two-value enum whose toString returns its display text, so fromValor(x.toString()) gives back x.
 */
package evtevex.comum;

public enum ApresentarIndicadorUsuario {

    NENHUM("Nenhum"),
    RECEPCAO("Recepção");
    private String valor;

    ApresentarIndicadorUsuario(String valor) {
        this.valor = valor;
    }

    /**
     * Null or any unmatched text maps to NENHUM instead of failing; for example, "recepção" in
     * lowercase gives NENHUM, since equals is case-sensitive.
     */
    public static ApresentarIndicadorUsuario fromValor(String valor) {
        if (valor == null || valor.equals(NENHUM.valor)) {
            return NENHUM;
        } else if (valor.equals(RECEPCAO.valor)) {
            return RECEPCAO;
        }
        return NENHUM;
    }

    @Override
    public String toString() {
        return valor;
    }
    
    public static boolean isRecepcao(ApresentarIndicadorUsuario indicador) {
        return indicador == RECEPCAO;
    }
  
    public static boolean isNenhum(ApresentarIndicadorUsuario indicador) {
        return indicador == NENHUM;
    }
}
