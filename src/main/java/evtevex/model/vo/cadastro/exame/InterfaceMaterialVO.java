/*
 * Holds the four-part key that links a FilialVO and an InterfaceVO to a MaterialVO and one of its
 * MaterialPatrimonioVO items. Each field is annotated as a not-null, foreign-key, primary-key
 * column, and the accessors only read and write the fields.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;

public class InterfaceMaterialVO extends AbstractThreadVO {
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField(value = "int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;
    
    /**
     * Material and patrimonio are separate key columns, so one material can appear once for each
     * patrimonio item under the same InterfaceVO and FilialVO.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialVO material;
    
    /**
     * This reference is joined through the mtp_patrimonio column, not through a _codigo column
     * like the other three references.
     */
    @DataBaseField(value = "mtp_patrimonio")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialPatrimonioVO patrimonio;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public MaterialPatrimonioVO getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(MaterialPatrimonioVO patrimonio) {
        this.patrimonio = patrimonio;
    }
    
}
