/*
 * Row of examesreacao that records an external exam code and material code for a FilialVO and
 * LabExternoVO pair. All four fields are not null and part of the primary key; only the VO fields
 * are foreign keys. Its layout matches ExameRedeVO field for field, with a different table and
 * column prefix.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examesreacao")
public class ExameReacaoVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;
    @DataBaseField("rea_codexame")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;
    /**
     * Material is an Integer, so setting it from text requires parsing beforehand. It sits in the
     * key alongside codigo, letting one exam code appear with several materials.
     */
    @DataBaseField("rea_codmaterial")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer material;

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

    public Integer getMaterial() {
        return material;
    }

    public void setMaterial(Integer material) {
        this.material = material;
    }
}
