/*
 * Row of examesrede with the same shape as ExameReacaoVO: FilialVO and LabExternoVO foreign keys
 * plus a String exam code and an Integer material code. All four are not null and together make up
 * the primary key.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examesrede")
public class ExameRedeVO extends AbstractThreadVO {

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
    @DataBaseField("red_codexame")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;
    /**
     * As an Integer key part, material can also be null at the Java level. The
     * DataBaseFieldNotNull marking is the only thing stating that it must be set.
     */
    @DataBaseField("red_codmaterial")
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
