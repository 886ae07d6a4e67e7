/*
 * Maps one row of the requisicaoestoquematerial table: a material and its quantidade inside a
 * requisicao of a filial. Each setter stores its value and then passes the Java property name, not
 * the column name, to addCampoAlterado inherited from AbstractThreadBean.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;

/**
 * The key is composite, made of filial, requisicao and material, each marked as a not-null foreign
 * key, so a requisicao holds at most one row per material.
 */
@DataBaseTable("requisicaoestoquematerial")
public class RequisicaoEstoqueMaterialBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("ree_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private RequisicaoEstoqueVO requisicao;

    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    /**
     * quantidade is the only column outside the key and carries no not-null mark, so it may stay
     * null.
     */
    @DataBaseField("rem_quantidade")
    private Double quantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public RequisicaoEstoqueVO getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoEstoqueVO requisicao) {
        this.requisicao = requisicao;
        addCampoAlterado("requisicao");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }

    /**
     * Marked deprecated and returns null; no value object is built for this row type, so callers
     * cannot use toVO here.
     */
    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

}
