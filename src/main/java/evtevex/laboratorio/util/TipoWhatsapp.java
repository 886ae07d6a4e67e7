/*
 * Maps a fixed set of kinds to a one-letter code and a display description, the same way TipoPush
 * does. The five kinds both enums share use the same codes, and this one adds four more. getTipos
 * and get give the same listing and lookup.
 */
package evtevex.laboratorio.util;

public enum TipoWhatsapp {
    
    ANIVERSARIO("A", "Aniversário"),
    RESULTADO("R", "Resultado"),
    SENHA_WEB("S", "Senha Web"),
    RECOLETA("T", "Recoleta"),
    REQUISICAO("Q", "Requisição"),
    FINANCEIRO("F", "Resumo Financeiro"),
    AGENDAMENTO("G", "Agendamento"),
    ACESSO_WEB("C", "Acesso web"),
    AVISO_AGENDAMENTO("V", "Aviso Agendamento");
    
    String codigo = null;
    String descricao = null;
    
    TipoWhatsapp(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
    
    public static String[] getTipos() {
        // Descriptions come out in declaration order, so entry 0 is "Aniversário" and entry 8 is
        // "Aviso Agendamento".
        String[] lista = new String[TipoWhatsapp.values().length];
        for (int i = 0; i < TipoWhatsapp.values().length; i++) {
            lista[i] = TipoWhatsapp.values()[i].descricao;
        }
        return lista;
    }
    
    public static TipoWhatsapp get(String descricao) {
        if (descricao == null) {
            return null;
        }
        for (TipoWhatsapp tipo : TipoWhatsapp.values()) {
            // A single character is compared with the codes and anything longer with the
            // descriptions, ignoring case. "v" gives AVISO_AGENDAMENTO and "senha web" gives
            // SENHA_WEB.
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
