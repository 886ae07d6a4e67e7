/*
 * Row of examespardini, keyed on four not-null columns: two String codes, one for material and one
 * for exam, plus FilialVO and LabExternoVO references. Only the two VO fields are marked as
 * foreign keys. The accessors store and return values as given.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examespardini")
public class ExamePardiniVO extends AbstractThreadVO {

    /**
     * Material is a String here, while ExameReacaoVO and ExameRedeVO hold their material as an
     * Integer. Moving values between these classes needs an explicit conversion.
     */
    @DataBaseField("ehp_codmaterial")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String material;
    @DataBaseField("ehp_codexame")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The lab reference completes the four-part key, so the same exam and material codes can
     * repeat under another lab or filial.
     */
    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private LabExternoVO labExterno;

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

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
}
