/*
 * Names four analysis categories by a letter code and a description. The lookups go from
 * description to code (getCodigo), code to description (getDescricao) and description to constant
 * (getEnum). The is-methods test a raw code string against one constant's code.
 */
package evtevex.model.enums;

public enum EnumTipoRateio {

    OUTROS("O","Outros-terceiros"),
    FISIO_QUIMICO("F","Físico-químico"),
    MICROBIOLOGICO("M","Microbiológico"),
    CROMATOGRAFIA("C","Cromatografia");

    private String codigo = "";
    private String descricao = "";

    EnumTipoRateio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Exact match on the description, so "Fisico-quimico" without accents returns "".
     */
    public static String getCodigo(String descricao) {
        String codigo = "";
        for(EnumTipoRateio es : EnumTipoRateio.values()) {
            if (descricao.equals(es.descricao)) {
                codigo = es.codigo;
                break;
            }
        }
        return codigo;
    }

    public static String getDescricao(String codigo) {
        String descricao = "";
        for(EnumTipoRateio es : EnumTipoRateio.values()) {
            // Only this lookup ignores case, so "m" finds "Microbiológico".
            if (codigo.equalsIgnoreCase(es.codigo)) {
                descricao = es.descricao;
                break;
            }
        }
        return descricao;
    }

    public static EnumTipoRateio getEnum(String descricao) {
        // Unmatched descriptions resolve to OUTROS, the same result as "Outros-terceiros".
        EnumTipoRateio enumTipoRateio = OUTROS;
        for(EnumTipoRateio e : EnumTipoRateio.values()) {
            if (descricao.equals(e.descricao)) {
                enumTipoRateio = e;
                break;
            }
        }
        return enumTipoRateio;
    }

    public String getCodigo() {
        return codigo;
    }

    /**
     * Alters the code stored on the shared constant, which later calls to getCodigo, getDescricao
     * and the is-methods all read.
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    /**
     * Exact match against the constant's current code, so "m" returns false here even though
     * getDescricao accepts it.
     */
    public static boolean isMicrobiologico(String tipoAlimentos) {
        return tipoAlimentos.equals(MICROBIOLOGICO.getCodigo());
    }

    public static boolean isFisicoQuimico(String tipoAlimentos) {
        return tipoAlimentos.equals(FISIO_QUIMICO.getCodigo());
    }

    public static boolean isOutros(String tipoAlimentos) {
        return tipoAlimentos.equals(OUTROS.getCodigo());
    }

    public static boolean isCromatografia(String tipoAlimentos) {
        return tipoAlimentos.equals(CROMATOGRAFIA.getCodigo());
    }
}
