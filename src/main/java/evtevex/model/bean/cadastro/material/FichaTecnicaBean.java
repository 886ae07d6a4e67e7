/*
 * Represents one row of fichatecnicamaterial, linking a material to a second material within a
 * filial, together with a quantity. The filial and both materials together form the key, so one
 * material can be paired with several different second materials. Each setter assigns first and
 * then passes its field's Java name to addCampoAlterado.
 */
package evtevex.model.bean.cadastro.material;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("fichatecnicamaterial")
public class FichaTecnicaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * material and materialFilho are both MaterialVO and differ only by their columns, mat_codigo
     * and mat_codigofilho, so swapping the setters' arguments writes each material into the other
     * column.
     */
    @DataBaseField("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    @DataBaseField("mat_codigofilho")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO materialFilho;

    /**
     * The only non-key column, and the only one that may be null.
     */
    @DataBaseField("fch_quantidade")
    private Double quantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public MaterialVO getMaterialFilho() {
        return materialFilho;
    }

    public void setMaterialFilho(MaterialVO materialFilho) {
        this.materialFilho = materialFilho;
        addCampoAlterado("materialFilho");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }    

    @Override
    public AbstractThreadBean toVO() {
        return null;
    }
}
