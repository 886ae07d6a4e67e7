package evtevex.model.dao.estoque;

import evtevex.model.bean.estoque.LancamentoEstoqueUepsBean;
import evtevex.model.vo.estoque.LancamentoEstoqueUepsVO;

/**
 * Custo do estoque por UEPS (ultimo a entrar, primeiro a sair) (tabela lanctoestoqueueps). Cada entrada de material guarda o saldo
 * restante (uep_saldorestante), consumido pelas saidas da mais nova para a mais antiga; o resto e o do PEPS.
 */
public class LancamentoEstoqueUepsDao extends LancamentoEstoquePepsDao {

	public LancamentoEstoqueUepsDao() {
		super("lanctoestoqueueps", "uep", LancamentoEstoqueUepsBean.class, LancamentoEstoqueUepsVO.class, "desc");
	}
}
