/*
 * Maps the pedidolanctoestoque table, tying a PedidoVO to a LancamentoEstoqueVO under one
 * FilialVO, with all three references forming the composite key. It follows the same layout as
 * NotaFiscalLanctoEstoqueVO, with ped_codigo in place of nfi_codigo, and its setters store values
 * unchecked.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "pedidolanctoestoque")
public class PedidoLanctoEstoqueVO extends AbstractThreadVO
{
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    /**
     * PedidoVO's own key is fil_codigo plus ped_codigo, so this row's fil_codigo and ped_codigo
     * columns together name one pedido.
     */
    @DataBaseField(value = "ped_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PedidoVO pedido;
    @DataBaseField(value = "lce_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LancamentoEstoqueVO lancamentoEstoque;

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

    public LancamentoEstoqueVO getLancamentoEstoque()
    {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO value)
    {
        lancamentoEstoque = value;
    }
}
