/*
 * Maps two-digit expense codes to named constants and back: getEnum turns a code string into a
 * constant, getCodigo returns the code, and toString renders a "code - description" label.
 */
package evtevex.model.enums;

public enum EnumDespesaExame {

    VAZIO("",""),
    GASES_MEDICINAIS("01","Gases medicinais"),
    MEDICAMENTOS("02","Medicamentos"),
    MATERIAIS("03","Materiais"),
    TAXAS_DIVERSAS_INATIVO("04","Taxas diversas (Inativo)"),
    DIARIAS("05","Diárias"),
    ALUGUEIS_INATIVO("06","Aluguéis (Inativo)"),
    TAXAS_ALUGUEIS("07","Taxas e aluguéis"),
    OPME("08","OPME");

    private String codigo;
    private String descricao;



    EnumDespesaExame(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Unknown codes fall back to VAZIO, including "" and the unpadded "1". A null argument throws
     * NullPointerException, as any switch on a null String does.
     */
    public static EnumDespesaExame getEnum(String despesaExame) {
        switch (despesaExame) {
            case "01": return GASES_MEDICINAIS;
            case "02": return MEDICAMENTOS;
            case "03": return MATERIAIS;
            case "04": return TAXAS_DIVERSAS_INATIVO;
            case "05": return DIARIAS;
            case "06": return ALUGUEIS_INATIVO;
            case "07": return TAXAS_ALUGUEIS;
            case "08": return OPME;
            default: return VAZIO;
        }
    }

    public String getCodigo() {
        return codigo;
    }

    @Override
    public String toString() {
        // VAZIO renders as an empty string rather than " - ".
        if (this.codigo.isEmpty()) return "";
        return codigo.concat(" - ").concat(this.descricao);
    }
}
