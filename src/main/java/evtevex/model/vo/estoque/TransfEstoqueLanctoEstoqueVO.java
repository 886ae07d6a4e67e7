/*
 * Maps the transfestoquelanctoestoque table, tying a TransfEstoqueVO to a LancamentoEstoqueVO
 * under one FilialVO, with the same three-part key layout as the nota fiscal and pedido link
 * classes. All three fields are marked key, foreign key and not-null, and the setters assign
 * directly.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "transfestoquelanctoestoque")
public class TransfEstoqueLanctoEstoqueVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "tra_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private TransfEstoqueVO transfEstoque;
    /**
     * With lce_codigo in the key, one transfer can be linked to several LancamentoEstoqueVO
     * objects, one row per pair.
     */
    @DataBaseField(value = "lce_codigo")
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

    public TransfEstoqueVO getTransfEstoque() {
        return transfEstoque;
    }

    public void setTransfEstoque(TransfEstoqueVO transfEstoque) {
        this.transfEstoque = transfEstoque;
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
    }



}
