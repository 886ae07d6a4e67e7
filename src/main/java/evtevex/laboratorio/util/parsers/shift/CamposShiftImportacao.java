/*
 * Holds two kinds of constants. Constants built with an int carry a column position from 0 to 17
 * through getLinha. Constants built with a String carry an XML tag name through getTag. Each
 * constant sets only one of the two fields, so getTag on a positional constant returns null, and
 * getLinha on a tag constant returns 0, the same as RECIPIENTE. Some tags share a name:
 * TAG_EXAME_DATA and TAG_RESULTADO_DATA are both "data".
 */
package evtevex.laboratorio.util.parsers.shift;

public enum CamposShiftImportacao {
    RECIPIENTE(0),
    CODIGO_EXAME(1),
    PROCEDIMENTO(2),
    MATERIAL(3),
    STATUS(4),
    VERSAO(5),
    DATA(6),
    HORA(7),
    PADRAO(8),
    PRAZO(9),
    MASCARA(10),
    PARAM_APELIDO(11),
    PARAM_DESCRICAO(12),
    PARAM_APELIDO_EXPOR(13),
    PROC_APELIDO(14),
    PROC_DESCRICAO(15),
    PROC_METODO(16),
    PROC_UNIDADE(17),
    TAG_EXAME_EVTEVEX("exa_codigo"),
    TAG_MATERIAL_EVTEVEX("mco_codigo"),
    TAG_EXAME("exame"),
    TAG_EXAME_CODIGO("codigo"),
    TAG_EXAME_DESCRICAO("descricao"),
    TAG_EXAME_DESC_MATERIAL("desc_material"),
    TAG_EXAME_RECIPIENTE("recipiente"),
    TAG_EXAME_VERSAO("versao"),
    TAG_EXAME_DATA("data"),
    TAG_RESULTADO_DATA("data"),
    TAG_RESULTADO_DESC_DATA("desc_data"),
    TAG_RESULTADO_HORA("hora"),
    TAG_RESULTADO_DESC_HORA("desc_hora"),
    TAG_RESULTADO_RESPONSAVEL("responsavel"),
    TAG_RESULTADO_DESC_RESPONSAVEL("desc_responsavel"),
    TAG_RESULTADO_APELIDO("apelido"),
    TAG_RESULTADO_DESC_APELIDO("desc_apelido"),
    TAG_RESULTADO_CAMPOS("campos"),
    TAG_RESULTADO_CAMPO("campo"),
    TAG_RESULTADO_CAMPO_CODIGO("codigo"),
    TAG_RESULTADO_CAMPO_DESCRICAO("descricao"),;

    private int linha;
    private String tag;

    CamposShiftImportacao(int linha) {
        this.linha = linha;
    }

    CamposShiftImportacao(String tag) {
        this.tag = tag;
    }

    public int getLinha() {
        return linha;
    }

    public String getTag() {
        return tag;
    }
}
