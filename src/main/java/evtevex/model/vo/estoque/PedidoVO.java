/*
 * Maps the pedido table, keyed by a FilialVO and an Integer code. It also carries a list of
 * PedidoMaterialBean objects that is marked @FieldTransient and has no @DataBaseField, unlike the
 * mapped fields.
 */
package evtevex.model.vo.estoque;

import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.ArrayList;

@DataBaseTable(value = "pedido")
public class PedidoVO extends AbstractThreadVO
{
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * The code is not a foreign key and nothing in this class generates it; other tables such as
     * pedidomaterial and pedidoparcela reuse the same ped_codigo column name to point here.
     */
    @DataBaseField(value = "ped_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    /**
     * The list starts as null, not empty, and setMateriais stores the given reference, so callers
     * must check for null, and changes made through the returned list change this object's list.
     */
    @FieldTransient
    private ArrayList<PedidoMaterialBean> materiais;

    public ArrayList<PedidoMaterialBean> getMateriais()
    {
        return materiais;
    }

    public void setMateriais(ArrayList<PedidoMaterialBean> value)
    {
        this.materiais = value;
    }

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        filial = value;
    }

    public Integer getCodigo()
    {
        return codigo;
    }

    public void setCodigo(Integer value)
    {
        codigo = value;
    }
}
