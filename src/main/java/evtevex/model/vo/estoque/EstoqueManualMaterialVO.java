/*
 * Holds one row of the estoquemanualmaterial table, listing a MaterialVO in a CelulaEstoqueVO as
 * covered by one EstoqueManualVO of a FilialVO. The four references are all composite-key parts
 * with primary-key, foreign-key and not-null markers, and the class stores no other values.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="estoquemanualmaterial")
public class EstoqueManualMaterialVO extends AbstractThreadVO  {

      
    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value="etm_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull 
    private EstoqueManualVO estoqueManual;
    /**
     * The same four columns, fil_codigo, etm_codigo, mat_codigo and cel_codigo, also form most of
     * the key of EstoqueManualMaterialPatrimonioVO, which adds mtp_patrimonio to them.
     */
    @DataBaseField(value="mat_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull 
    private MaterialVO material;
    /**
     * The cell is part of the key, so the same material under one manual record gets a separate
     * row for each stock cell.
     */
    @DataBaseField(value="cel_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull 
    private CelulaEstoqueVO celula;
    /**
     * @return the celula
     */
    public CelulaEstoqueVO getCelula() {
        return celula;
    }
    /**
     * @param celula the celula to set
     */
    public void setCelula(CelulaEstoqueVO celula) {
        this.celula = celula;
    }
    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }
    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }
    /**
     * @return the estoqueManual
     */
    public EstoqueManualVO getEstoqueManual() {
        return estoqueManual;
    }
    /**
     * @param estoqueManual the estoqueManual to set
     */
    public void setEstoqueManual(EstoqueManualVO estoqueManual) {
        this.estoqueManual = estoqueManual;
    }
    /**
     * @return the material
     */
    public MaterialVO getMaterial() {
        return material;
    }
    /**
     * @param material the material to set
     */
    public void setMaterial(MaterialVO material) {
        this.material = material;
    }
    
}
