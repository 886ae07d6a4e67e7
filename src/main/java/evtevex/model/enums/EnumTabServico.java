/*
 * Decodes service-table codes into constants, encodes them back with getCodigo and labels them as
 * "code - description" through toString, with VAZIO as the blank fallback.
 */
package evtevex.model.enums;

public enum EnumTabServico {

    VAZIO("",""),
    TAXA_HOSPITALAR("18","Taxas hospitalares, diárias e gases medicinais"),
    MATERIAIS("19","Materiais"),
    MEDICAMENTOS("20","Medicamentos"),
    PROCEDIMENTOS_SAUDE("22","Procedimentos e eventos em saúde (medicina, odonto e demais áreas de saúde)"),
    TABELA_PROPRIA_OPERADORA("00","Tabela Própria das Operadoras");

    private String codigo;
    private String descricao;

    EnumTabServico(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * "00" is a real code and returns TABELA_PROPRIA_OPERADORA, while "", "21" or any other string
     * returns VAZIO. Matching is exact, so "0" is not "00".
     */
    public static EnumTabServico getEnum(String tabServico) {
        switch (tabServico) {
            case "18": return TAXA_HOSPITALAR;
            case "19": return MATERIAIS;
            case "20": return MEDICAMENTOS;
            case "22": return PROCEDIMENTOS_SAUDE;
            case "00": return TABELA_PROPRIA_OPERADORA;
            default: return VAZIO;
        }
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        if (this.codigo.isEmpty()) return "";
        return codigo.concat(" - ").concat(this.descricao);
    }

}
