/*
 * Maps the transfestoquematerialpatrimonio table: each row names one MaterialPatrimonioVO of a
 * MaterialVO within a TransfEstoqueVO and FilialVO, using a four-column key. It also records a
 * SetorVO through the set_codanterior column, the only field outside the key. Setters store
 * references without checks.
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

@DataBaseTable(value = "transfestoquematerialpatrimonio")
public class TransfEstoqueMaterialPatrimonioVO extends AbstractThreadVO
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
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * Key column mtp_patrimonio; with material and transfEstoque also in the key, each
     * MaterialPatrimonioVO can appear only once per transfer and material.
     */
    @DataBaseField(value = "mtp_patrimonio")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialPatrimonioVO materialPatrimonio;
    /**
     * Not part of the key and required by its not-null mark; the column is set_codanterior while
     * the field and its accessors use the name setor, so code working by column name must use
     * set_codanterior.
     */
    @DataBaseField(value = "set_codanterior")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private SetorVO setor;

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

    public MaterialPatrimonioVO getMaterialPatrimonio()
    {
        return materialPatrimonio;
    }

    public void setMaterialPatrimonio(MaterialPatrimonioVO value)
    {
        this.materialPatrimonio = value;
    }

    public SetorVO getSetor()
    {
        return setor;
    }

    public void setSetor(SetorVO value)
    {
        this.setor = value;
    }
}
