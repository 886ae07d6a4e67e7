/*
 * Maps the pedidomaterial table, recording which MaterialVO objects belong to a PedidoVO within a
 * FilialVO. The three fields form the composite key and no other column is mapped, so a row
 * records only membership; setters assign without validation.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "pedidomaterial")
public class PedidoMaterialVO extends AbstractThreadVO
{
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "ped_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private PedidoVO pedido;
    /**
     * Being part of the key, mat_codigo can occur only once per pedido and FilialVO in this table.
     */
    @DataBaseField(value = "mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private MaterialVO material;

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        this.filial = value;
    }

    public PedidoVO getPedido()
    {
        return pedido;
    }

    public void setPedido(PedidoVO value)
    {
        this.pedido = value;
    }

    public MaterialVO getMaterial()
    {
        return material;
    }

    public void setMaterial(MaterialVO value)
    {
        this.material = value;
    }
}
