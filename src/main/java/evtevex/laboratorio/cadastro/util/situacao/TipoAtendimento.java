/*
 * Care types identified by the codes 05, 07 and 23. getTipoAtendimento maps a code back to its
 * constant, and toString renders code-label.
 */
package evtevex.laboratorio.cadastro.util.situacao;

public enum TipoAtendimento {

    EXAME_AMBULATORIAL("05", "Exames Ambulatorial"),
    SADT_INTERNADO("07", "Internação"),
    EXAME("23", "Exame");

    private String codigo;
    private String descricao;

    private TipoAtendimento(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        return codigo + "-" + descricao;
    }

    /**
     * Only null is rejected up front. An empty or unknown code runs through the loop and returns
     * null, while 07 returns SADT_INTERNADO, shown as 07-Internação.
     */
    public static TipoAtendimento getTipoAtendimento(String codigo) {
        if (codigo == null) {
            return null;
        }

        TipoAtendimento[] values = values();
        for (TipoAtendimento tipo : values) {
            if (tipo.codigo.equals(codigo)) {
                return tipo;
            }
        }
        return null;
    }

    public String getCodigo() {
        return codigo;
    }
}
