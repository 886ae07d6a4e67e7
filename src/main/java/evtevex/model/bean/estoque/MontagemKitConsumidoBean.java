/*
 * Maps one row of the montagemkitconsumido table, keyed by filial, montagemKit, material and
 * materialConsumido, plus a quantidade column outside the key. Each setter stores its value and
 * then passes the field's own name to addCampoAlterado, inherited from AbstractThreadBean.
 * compareTo orders two beans by materialConsumido code, but only when their other three key codes
 * match, so it sorts the consumed materials listed under one kit material.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.MontagemKitVO;

@DataBaseTable(value = "montagemkitconsumido")
public class MontagemKitConsumidoBean extends AbstractThreadBean implements Comparable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "mnt_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MontagemKitVO montagemKit;

    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;
    
    @DataBaseField(value = "mat_codconsumido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private MaterialVO materialConsumido;

    @DataBaseField(value = "mtc_quantidade")
    private Double quantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The literal names the field just assigned. Every setter in these beans follows this
        // pattern, so keep the two in step if a field is renamed.
        addCampoAlterado("filial");
    }

    public MontagemKitVO getMontagemKit() {
        return montagemKit;
    }

    public void setMontagemKit(MontagemKitVO montagemKit) {
        this.montagemKit = montagemKit;
        addCampoAlterado("montagemKit");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
        addCampoAlterado("material");
    }

    public MaterialVO getMaterialConsumido() {
        return materialConsumido;
    }

    public void setMaterialConsumido(MaterialVO materialConsumido) {
        this.materialConsumido = materialConsumido;
        addCampoAlterado("materialConsumido");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }

    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

    @Override
    public int compareTo(Object o) {
        
        // A non-bean argument compares as equal instead of throwing. That includes null, since
        // instanceof is false for null.
        if (!(o instanceof MontagemKitConsumidoBean)) return 0;
        
        MontagemKitConsumidoBean bean = (MontagemKitConsumidoBean)o;
        
        // A bean of another filial, kit or kit material returns 0 at the first differing code.
        // Every key object and its getCodigo() must be non-null, or the intValue call throws
        // NullPointerException.
        if (bean.getFilial().getCodigo().intValue() != this.filial.getCodigo().intValue()) return 0;

        if (bean.getMontagemKit().getCodigo().intValue() != this.montagemKit.getCodigo().intValue()) return 0;

        if (bean.getMaterial().getCodigo().intValue() != this.material.getCodigo().intValue()) return 0;
        
        // With this code 5 and the other 7 the result is -1; with 7 against 5 it is 1; equal codes
        // give 0.
        if (this.materialConsumido.getCodigo() < (bean.getMaterialConsumido().getCodigo())) return -1;
        else if (this.materialConsumido.getCodigo().intValue() == bean.getMaterialConsumido().getCodigo().intValue()) return 0;
        return 1;
    }

}
