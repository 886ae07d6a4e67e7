/*
 * Links a filial and an interface to a stock material and its patrimonio entry, with all four
 * reference fields making up the composite primary key. Each setter assigns its field and records
 * the field name via addCampoAlterado. toVO hands every declared field to an InterfaceMaterialVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.InterfaceMaterialVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;

public class InterfaceMaterialBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    /**
     * material and patrimonio both come from the stock model, and like filial and interfaceamento
     * each must be non-null to complete the key.
     */
    @DataBaseField("mat_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialVO material;

    @DataBaseField("mtp_patrimonio")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialPatrimonioVO patrimonio;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        this.addCampoAlterado("interfaceamento");
    }

    public MaterialVO getMaterial() {
        return material;
    }

    /**
     * The recorded name is "material", the Java field name, not the mat_codigo column.
     */
    public void setMaterial(MaterialVO material) {
        this.material = material;
        this.addCampoAlterado("material");
    }

    public MaterialPatrimonioVO getPatrimonio() {
        return patrimonio;
    }

    public void setPatrimonio(MaterialPatrimonioVO patrimonio) {
        this.patrimonio = patrimonio;
        this.addCampoAlterado("patrimonio");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Every one of the four fields is passed to the VO, so unlike the sibling beans nothing
        // stored on this bean is left behind in the conversion.
        InterfaceMaterialVO ima = new InterfaceMaterialVO();
        ima.setFilial(filial);
        ima.setInterfaceamento(interfaceamento);
        ima.setMaterial(material);
        ima.setPatrimonio(patrimonio);
        return ima;
    }
}
