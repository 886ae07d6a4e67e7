/*
 * Lists the five fields of one result mapping row, each pairing the text used as a table column
 * header with the XML tag name used when the mappings are written and read back.
 */
package evtevex.laboratorio.exportacao.dialsist;

public enum CamposResultado {

    CAMPO("Nome", "nome"),
    TIPO_DADOS("Tipo", "tipo"),
    UNID_MEDIDA("Unidade de medida", "unidadeMedida"),
    CODIGOEXAME("Código exame", "codigoExame"),
    NOMEEXAME("Nome exame", "nomeExame");

    public String descricao = null;
    public String tag = null;

    private CamposResultado(String descricao, String tag) {
        this.descricao = descricao;
        this.tag = tag;
    }

    @Override
    public String toString() {
        return descricao;
    }

    public String getTag() {
        return tag;
    }
}
