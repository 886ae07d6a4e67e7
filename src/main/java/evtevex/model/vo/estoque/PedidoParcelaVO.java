/*
 * Maps the pedidoparcela table, where each row is identified by a FilialVO, a PedidoVO and an
 * Integer code, and holds nothing beyond that key. Setters assign directly.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "pedidoparcela")
public class PedidoParcelaVO extends AbstractThreadVO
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
     * pep_codigo is a plain Integer with no foreign-key mark, so it only tells apart rows under
     * the same pedido and FilialVO; nothing here assigns or increments it, so the caller must set
     * it, for example 1 and 2 for two rows of pedido 10.
     */
    @DataBaseField(value = "pep_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    public FilialVO getFilial()
    {
        return filial;
    }

    public void setFilial(FilialVO value)
    {
        filial = value;
    }

    public PedidoVO getPedido()
    {
        return pedido;
    }

    public void setPedido(PedidoVO value)
    {
        pedido = value;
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
