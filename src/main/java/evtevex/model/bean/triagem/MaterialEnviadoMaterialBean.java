/*
 * Maps a row of materialenviadomaterial: the key is filial, the parent MaterialEnviadoVO and the
 * MaterialVO, and quantidade is the only other column. Setters assign and record the field name
 * with addCampoAlterado, and toVO returns null. Instances of this type are what
 * MaterialEnviadoBean holds in its transient listaMateriais.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;

@DataBaseTable(value = "materialenviadomaterial")
public class MaterialEnviadoMaterialBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Holds the parent as a MaterialEnviadoVO on column men_codigo, matching the key column of
     * materialenviado; MaterialEnviadoBean.toVO builds this VO from its filial and codigo.
     */
    @DataBaseField(value = "men_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialEnviadoVO materialEnviado;
    /**
     * With filial and parent fixed, mat_codigo completes the key, so two lines of one parent for
     * the same material would share the whole key.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    /**
     * A Double without a not-null mark, so fractional amounts such as 2.5 can be held and the
     * value may be null.
     */
    @DataBaseField(value = "mem_quantidade")
    private Double quantidade;


    /**
     * Obtem filial
     *
     * @return FilialVO
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Altera filial
     *
     * @param filial
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    /**
     * Obtem materialEnviado
     *
     * @return MaterialEnviadoVO
     */
    public MaterialEnviadoVO getMaterialEnviado() {
        return materialEnviado;
    }

    /**
     * Altera materialEnviado
     *
     * @param materialEnviado
     */
    public void setMaterialEnviado(MaterialEnviadoVO materialEnviado) {
        this.materialEnviado = materialEnviado;
        addCampoAlterado("materialEnviado");
    }

    /**
     * Obtem material
     *
     * @return MaterialVO
     */
    public MaterialVO getMaterial() {
        return material;
    }

    /**
     * Altera material
     *
     * @param material
     */
    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    /**
     * Obtem quantidade
     *
     * @return Double
     */
    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * Altera quantidade
     *
     * @param quantidade
     */
    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }


    /**
     * Returns null; no value object is built for a line of this table.
     */
    public AbstractThreadBean toVO() {
        return null;
    }
}
