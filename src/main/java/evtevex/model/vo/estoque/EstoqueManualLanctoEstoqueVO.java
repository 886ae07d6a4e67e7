/*
 * Holds one row of the estoquemanuallanctoestoque table, pairing an EstoqueManualVO with a
 * LancamentoEstoqueVO inside one FilialVO. All three fields are composite-key parts with
 * primary-key, not-null and foreign-key markers. There are no data columns, so each row is only
 * the association itself.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="estoquemanuallanctoestoque")
public class EstoqueManualLanctoEstoqueVO extends AbstractThreadVO {

     @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value="etm_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private EstoqueManualVO estoqueManual;
    
    /**
     * Because lce_codigo is part of the key together with etm_codigo, one manual stock record can
     * be linked to several stock entries, with one row per entry.
     */
    @DataBaseField(value="lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public EstoqueManualVO getEstoqueManual() {
        return estoqueManual;
    }

    public void setEstoqueManual(EstoqueManualVO estoqueManual) {
        this.estoqueManual = estoqueManual;
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
    }
    
}
