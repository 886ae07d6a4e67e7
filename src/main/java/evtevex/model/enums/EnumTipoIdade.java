/*
 * Ties an age-unit letter (A, M, D) to a numeric code, found by letter through getCodigo or
 * getEnum.
 */
package evtevex.model.enums;

public enum EnumTipoIdade {

    ANOS("A",0),
    MES("M",1),
    DIAS("D",2);

    private int codigo = 0;
    private String descricao = "";

    EnumTipoIdade(String descricao, int codigo) {
        this.descricao = descricao;
        this.codigo = codigo;
    }

    /**
     * Unknown letters return 0, which is also the code of ANOS; "D" returns 2.
     */
    public static int getCodigo(String descricao) {
        int codigo = 0;
        for(EnumTipoIdade es : EnumTipoIdade.values()) {
            if (descricao.equals(es.descricao)) {
                codigo = es.codigo;
            }
        }
        return codigo;
    }

    public static EnumTipoIdade getEnum(String descricao) {
        // ANOS is both the default and the result for "A", so an unknown letter reads as years.
        EnumTipoIdade enumTipoIdade = ANOS;
        for(EnumTipoIdade e : EnumTipoIdade.values()) {
            if (descricao.equals(e.descricao)) {
                enumTipoIdade = e;
                break;
            }
        }
        return enumTipoIdade;
    }
}
