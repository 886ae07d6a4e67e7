/*
 * Holds one row of the estoquemanual table, identified by its FilialVO together with an Integer
 * code. EstoqueManualMaterialVO and EstoqueManualLanctoEstoqueVO point to a row of this class
 * through fil_codigo and etm_codigo.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="estoquemanual")
public class EstoqueManualVO extends AbstractThreadVO {
    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Unlike filial, the code has no foreign-key marker, because it is this table's own key value
     * rather than a reference. As a boxed Integer it is null until set.
     */
    @DataBaseField(value="etm_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull  
    private Integer codigo;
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
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }
    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }
    
}
