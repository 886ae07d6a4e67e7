/*
 * Links one order to one stock entry within a branch. The three fields together form the key of
 * pedidolanctoestoque, and each is also a foreign key. The setters record a change name, and toVO
 * copies all three references into a PedidoLanctoEstoqueVO.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.PedidoLanctoEstoqueVO;
import evtevex.model.vo.estoque.PedidoVO;

@DataBaseTable(value = "pedidolanctoestoque")
public class PedidoLanctoEstoqueBean extends AbstractThreadBean {

	/**
	 * The fields are public, so assigning them directly skips addCampoAlterado. Only the setters
	 * record changes.
	 */
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseField(value = "fil_codigo")
	public FilialVO filial;

	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	@DataBaseField(value = "ped_codigo")
	public PedidoVO pedido;

	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	@DataBaseField(value = "lce_codigo")
	public LancamentoEstoqueVO lancamentoEstoque;

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Unlike the other beans here, the recorded name is the column name fil_codigo rather than the
	 * field name. The pedido and lancamentoEstoque setters follow the same pattern.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("fil_codigo");
	}

	public PedidoVO getPedido() {
		return pedido;
	}

	public void setPedido(PedidoVO pedido) {
		this.pedido = pedido;
		addCampoAlterado("ped_codigo");
	}

	public LancamentoEstoqueVO getLancamentoEstoque() {
		return lancamentoEstoque;
	}

	public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
		this.lancamentoEstoque = lancamentoEstoque;
		addCampoAlterado("lce_codigo");
	}

	/**
	 * Copies all three key references, so the VO identifies exactly one order-to-stock-entry link.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PedidoLanctoEstoqueVO vo = new PedidoLanctoEstoqueVO();

		vo.setFilial(this.filial);
		vo.setPedido(this.pedido);
		vo.setLancamentoEstoque(this.lancamentoEstoque);

		return vo;
	}

}
