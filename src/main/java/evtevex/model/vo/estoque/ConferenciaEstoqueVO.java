/*
 * Maps the header of a stock conference to the "conferenciaestoque" table. It is keyed by branch
 * and conference code and also holds an unmapped list of counted materials.
 */
package evtevex.model.vo.estoque;

import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.ArrayList;

@DataBaseTable("conferenciaestoque")
public class ConferenciaEstoqueVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;

    /**
     * Marked FieldTransient and given no column name. The list stays null until setMateriais is
     * called.
     */
    @FieldTransient
    private ArrayList<ConferenciaEstoqueMaterialBean> materiais;

    public ConferenciaEstoqueVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public ArrayList<ConferenciaEstoqueMaterialBean> getMateriais() {
        return materiais;
    }

    public void setMateriais(ArrayList<ConferenciaEstoqueMaterialBean> materiais) {
        this.materiais = materiais;
    }

}
