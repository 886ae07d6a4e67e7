/*
 * Maps a fixed set of kinds to a one-letter code and a display description. getTipos lists the
 * descriptions in declaration order, and get turns either a code or a description back into its
 * constant.
 */
package evtevex.laboratorio.util;

public enum TipoPush {
    
    ANIVERSARIO("A", "Aniversário"),
    RESULTADO("R", "Resultado"),
    RECOLETA("T", "Recoleta"),
    REQUISICAO("Q", "Requisição"),
    AGENDAMENTO("G", "Agendamento");
    
    String codigo = null;
    String descricao = null;
    
    TipoPush(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
    
    public static String[] getTipos() {
        // Index i of the array holds the description of the i-th constant from values().
        String[] lista = new String[TipoPush.values().length];
        for (int i = 0; i < TipoPush.values().length; i++) {
            lista[i] = TipoPush.values()[i].descricao;
        }
        return lista;
    }
    
    public static TipoPush get(String descricao) {
        if (descricao == null) {
            return null;
        }
        for (TipoPush tipo : TipoPush.values()) {
            // Input length picks the field compared, ignoring case. "t" matches RECOLETA by code,
            // "recoleta" matches it by description, and anything unmatched returns null.
            if (descricao.length() > 1) {
                if (tipo.descricao.equalsIgnoreCase(descricao)) {
                    return tipo;
                }
            } else {
                if (tipo.codigo.equalsIgnoreCase(descricao)) {
                    return tipo;
                }
            }
        }
        return null;
    }
    
    public String getDescricao() {
        return descricao;
    }
    
    public String getCodigo() {
        return codigo;
    }
}
