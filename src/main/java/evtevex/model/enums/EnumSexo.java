/*
 * Links a sex letter ("F", "M", or empty for all) to a numeric code, found by letter through
 * getCodigo or getEnum.
 */
package evtevex.model.enums;

public enum EnumSexo {

    TODOS("",0),
    FEMININO("F",1),
    MASCULINO("M",2);

    private int codigo = 0;
    private String descricao = "";

    EnumSexo(String descricao, int codigo) {
        this.descricao = descricao;
        this.codigo = codigo;
    }

    public static int getCodigo(String descricao) {
        int codigo = 0;
        for(EnumSexo es : EnumSexo.values()) {
            if (descricao.equals(es.descricao)) {
                codigo = es.codigo;
            }
        }
        return codigo;
    }

    public static EnumSexo getEnum(String descricao) {
        EnumSexo enumSexo = TODOS;
        for(EnumSexo e : EnumSexo.values()) {
            if (descricao.equals(e.descricao)) {
                enumSexo = e;
                break;
            }
        }
        return enumSexo;
    }
}
