/*
 * Maps one row that links a stock transfer to a patrimony item of a material. The row is keyed by
 * filial, transfer, material and patrimony, and it also records a SetorVO in set_codanterior.
 * Every field is a reference object marked as a foreign key. Each setter stores its value and then
 * passes the field's own name to addCampoAlterado. toVO gives no VO for this bean.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.TransfEstoqueVO;

@DataBaseTable("transfestoquematerialpatrimonio")
public class TransfEstoqueMaterialPatrimonioBean extends AbstractThreadBean{
    @DataBaseField("fil_codigo")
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
    @DataBaseField("mtp_patrimonio")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialPatrimonioVO materialPatrimonio;
    /**
     * Not part of the key but still marked not null; its column is set_codanterior, while setSetor
     * tracks it under the name "setor".
     */
    @DataBaseField("set_codanterior")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private SetorVO setor;

    /**
     * Marked deprecated and returns null, so a caller converting this bean to a VO gets a null
     * result and must cope with it.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null; 
    }

    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Each setter passes the field's Java name, not its column name, to addCampoAlterado; that
     * string matches the field name exactly, so keep the two in step if a field is renamed.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public TransfEstoqueVO getTransfEstoque() {
        return transfEstoque;
    }

    public void setTransfEstoque(TransfEstoqueVO transfEstoque) {
        this.transfEstoque = transfEstoque;
        addCampoAlterado("transfEstoque");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public MaterialPatrimonioVO getMaterialPatrimonio() {
        return materialPatrimonio;
    }

    public void setMaterialPatrimonio(MaterialPatrimonioVO materialPatrimonio) {
        this.materialPatrimonio = materialPatrimonio;
        addCampoAlterado("materialPatrimonio");
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
        addCampoAlterado("setor");
    }
}
