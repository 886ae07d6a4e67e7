/*
 * Roles a professional can take in a procedure, each with a two-digit code and a display
 * description. getGrauParticipacao maps a code back to its constant.
 */
package evtevex.laboratorio.util.faturamento.eletronico.tiss;

import evtevex.util.Funcoes;

public enum GrauParticipacao {

    CIRURGIAO("00", "Cirurgião"),
    PRIMEIRO_AUXILIAR("01", "Primeiro Auxiliar"),
    SEGUNDO_AUXILIAR("02", "Segundo Auxiliar"),
    TERCEIRO_AUXILIAR("03", "Terceiro Auxiliar"),
    QUARTO_AUXILIAR("04", "Quarto Auxiliar"),
    INSTRUMENTADOR("05", "Instrumentador"),
    ANESTESISTA("06", "Anestesista"),
    AUXILIAR_ANESTESIA("07", "Auxiliar de anestesia"),
    CONSULTOR("08", "Consultor"),
    PERFUSIONISTA("09", "Perfusionista"),
    PEDIATRA_SALA_PARTO("10", "Pediatra na sala de parto"),
    AUXILIAR_SADT("11", "Auxiliar SADT"),
    CLINICO("12", "Clínico"),
    INTENSIVISTA("13", "Intensivista");
    private String codigo = null;
    private String descricao = null;

    private GrauParticipacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns null for text that Funcoes.textoVazio treats as empty and for codes with no match.
     * Matching ignores case but needs the zero padding, so "01" gives PRIMEIRO_AUXILIAR while "1"
     * gives null.
     */
    public static GrauParticipacao getGrauParticipacao(String codigo) {
        if (Funcoes.textoVazio(codigo)) {
            return null;
        }
        for (GrauParticipacao aux : GrauParticipacao.values()) {
            if (codigo.equalsIgnoreCase(aux.getCodigo())) {
                return aux;
            }
        }
        return null;
    }

    /**
     * Shows the description, for example "Cirurgião" for CIRURGIAO, not the code.
     */
    @Override
    public String toString() {
        return descricao;
    }
}
