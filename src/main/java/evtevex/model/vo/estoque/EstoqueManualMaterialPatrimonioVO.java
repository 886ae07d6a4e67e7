/*
 * Holds one row of the estoquemanualmaterialpatrimonio table, naming one MaterialPatrimonioVO of a
 * material in a stock cell under an EstoqueManualVO of a branch. Five references form the
 * composite key, each with primary-key, not-null and foreign-key markers. A sixth reference, the
 * SetorVO, is required but is not part of the key. The class only stores and returns these
 * references.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

@DataBaseTable(value="estoquemanualmaterialpatrimonio")
public class EstoqueManualMaterialPatrimonioVO extends AbstractThreadVO  {

    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value="cel_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaEstoque;
    @DataBaseField(value="etm_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private EstoqueManualVO estoqueManual;
    @DataBaseField(value="mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * Together with mat_codigo and cel_codigo, this key part makes each row distinct per
     * patrimonio item. One manual record therefore holds one row for each patrimonio of each
     * material and cell.
     */
    @DataBaseField(value="mtp_patrimonio")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private MaterialPatrimonioVO materialPatrimonio;
    /**
     * This field is not part of the key, yet it carries the not-null marker. The setor must be set
     * before a row is complete, though it plays no part in identifying the row.
     */
    @DataBaseField(value="set_codanterior")
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private SetorVO setor;
    public FilialVO getFilial() {
        return filial;
    }
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }
    public CelulaEstoqueVO getCelulaEstoque() {
        return celulaEstoque;
    }
    public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
        this.celulaEstoque = celulaEstoque;
    }
    public EstoqueManualVO getEstoqueManual() {
        return estoqueManual;
    }
    public void setEstoqueManual(EstoqueManualVO estoqueManual) {
        this.estoqueManual = estoqueManual;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public MaterialPatrimonioVO getMaterialPatrimonio() {
        return materialPatrimonio;
    }

    public void setMaterialPatrimonio(MaterialPatrimonioVO materialPatrimonio) {
        this.materialPatrimonio = materialPatrimonio;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }
    
    
}
