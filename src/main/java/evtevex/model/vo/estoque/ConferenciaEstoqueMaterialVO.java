/*
 * Records a material counted in a stock conference on the "conferenciaestoquematerial" table. The
 * key is branch, conference and material, all not-null foreign keys. Each material appears at most
 * once per conference.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conferenciaestoquematerial")
public class ConferenciaEstoqueMaterialVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEstoqueVO conferenciaEstoque;

    /**
     * Unlike the entry-conference material row, this row carries no stock cell column.
     */
    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    public ConferenciaEstoqueMaterialVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConferenciaEstoqueVO getConferenciaEstoque() {
        return conferenciaEstoque;
    }

    public void setConferenciaEstoque(ConferenciaEstoqueVO conferenciaEstoque) {
        this.conferenciaEstoque = conferenciaEstoque;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }
}
