/*
 * Maps the transfestoquematerial table, keyed by FilialVO, TransfEstoqueVO and MaterialVO, with
 * one data column for the quantity. It shares these first three key columns with
 * TransfEstoqueMaterialPatrimonioVO, which adds mtp_patrimonio to list single MaterialPatrimonioVO
 * entries. Setters assign without validation.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "transfestoquematerial")
public class TransfEstoqueMaterialVO extends AbstractThreadVO
{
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
     * With mat_codigo in the key, a material appears at most once per transfer and FilialVO, so
     * its whole amount sits in one quantidade.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * A boxed Double with no not-null mark, so getQuantidade can return null, and unboxing that
     * null in arithmetic throws NullPointerException.
     */
    @DataBaseField(value = "trm_quantidade")
    private Double quantidade;

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        this.filial = value;
    }

    public TransfEstoqueVO getTransfEstoque()
    {
        return transfEstoque;
    }

    public void setTransfEstoque(TransfEstoqueVO value)
    {
        this.transfEstoque = value;
    }

    public MaterialVO getMaterial()
    {
        return material;
    }

    public void setMaterial(MaterialVO value)
    {
        this.material = value;
    }

    public Double getQuantidade()
    {
        return quantidade;
    }

    public void setQuantidade(Double value)
    {
        this.quantidade = value;
    }
}
