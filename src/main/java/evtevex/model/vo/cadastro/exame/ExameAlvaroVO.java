/*
 * Holds one row of the examesalvaro table as plain fields; column names, required columns and
 * primary-key membership are declared only through annotations on each field. Four fields together
 * form the key: branch, external lab, exam code and material code. Getters and setters just store
 * and return values with no checks, so a required key field stays null until a caller sets it.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Mapeamento VO da tabela examesalvaro (mesmas colunas de ExameAlvaroBean).
 */
@DataBaseTable(value = "examesalvaro")
public class ExameAlvaroVO extends AbstractThreadVO {

    /**
     * The branch is held as a whole FilialVO object although the column is named as a code; it is
     * annotated as a required foreign key and as part of the key.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;

    @DataBaseField(value = "alv_codexame")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private String codigo;

    /**
     * The material code is part of the key but carries no foreign-key annotation, unlike the three
     * key fields above it.
     */
    @DataBaseField(value = "alv_codmaterial")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigoMaterial;

    @DataBaseField(value = "alv_descricaoexame")
    private String descricao;

    @DataBaseField(value = "alv_descricaomaterial")
    private String material;

    /**
     * Kept as raw text in a String; nothing in this class parses or validates it.
     */
    @DataBaseField(value = "alv_xml")
    private String xml;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoMaterial() {
        return codigoMaterial;
    }

    public void setCodigoMaterial(String codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

}
