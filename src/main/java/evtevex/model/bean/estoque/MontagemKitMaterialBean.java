/*
 * Maps a row of montagemkitmaterial: one material in a kit assembly, keyed by filial, montagemKit
 * and material. The row also holds a quantity and required origin and destination CelulaEstoqueVO
 * columns. Column setters report the changed field name to addCampoAlterado. A transient list
 * carries the MontagemKitConsumidoBean rows for this material alongside the bean. compareTo orders
 * beans of the same filial and kit by material code, the same scheme MontagemKitConsumidoBean
 * applies one level down.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.MontagemKitVO;

import java.util.ArrayList;

@DataBaseTable(value = "montagemkitmaterial")
public class MontagemKitMaterialBean extends AbstractThreadBean implements Comparable {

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
    @DataBaseMostImportantKey
    private MaterialVO material;

    @DataBaseField(value = "mnt_quantidade")
    private Double quantidade;

    /**
     * Both stock cells are required but sit outside the key, so changing either one does not
     * change which row the bean maps to.
     */
    @DataBaseField(value = "cel_codorigem")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaOrigem;

    @DataBaseField(value = "cel_coddestino")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaDestino;

    @FieldTransient
    private ArrayList<MontagemKitConsumidoBean> materiaisConsumidos;

    public ArrayList<MontagemKitConsumidoBean> getMateriaisConsumidos() {
        return materiaisConsumidos;
    }

    /**
     * Unlike the column setters, this one does not call addCampoAlterado. It keeps the caller's
     * list object itself, so later changes to that list show through the getter.
     */
    public void setMateriaisConsumidos(ArrayList<MontagemKitConsumidoBean> materiaisConsumidos) {
        this.materiaisConsumidos = materiaisConsumidos;
    }

    public CelulaEstoqueVO getCelulaOrigem() {
        return celulaOrigem;
    }

    public void setCelulaOrigem(CelulaEstoqueVO celulaOrigem) {
        this.celulaOrigem = celulaOrigem;
        addCampoAlterado("celulaOrigem");
    }

    public CelulaEstoqueVO getCelulaDestino() {
        return celulaDestino;
    }

    public void setCelulaDestino(CelulaEstoqueVO celulaDestino) {
        this.celulaDestino = celulaDestino;
        addCampoAlterado("celulaDestino");
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
        addCampoAlterado("quantidade");
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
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

    @Override
    @Deprecated
    public AbstractThreadBean toVO() {
        return null;
    }

    @Override
    public int compareTo(Object o) {
        // Null or any other type compares as equal, because instanceof is false for both.
        if (!(o instanceof MontagemKitMaterialBean)) {
            return 0;
        }
        MontagemKitMaterialBean bean = (MontagemKitMaterialBean) o;
        // A different filial or kit gives 0 before materials are looked at. All of these objects
        // and their codes must be non-null, or the intValue calls throw NullPointerException.
        if (bean.getFilial().getCodigo().intValue() != this.filial.getCodigo().intValue()) {
            return 0;
        }
        if (bean.getMontagemKit().getCodigo().intValue() != this.montagemKit.getCodigo().intValue()) {
            return 0;
        }
        // Material codes 3 and 8 give -1, 8 and 3 give 1, and equal codes give 0.
        if (this.material.getCodigo() < (bean.getMaterial().getCodigo())) {
            return -1;
        } else if (this.material.getCodigo().intValue() == bean.getMaterial().getCodigo().intValue()) {
            return 0;
        }
        return 1;
    }

}
