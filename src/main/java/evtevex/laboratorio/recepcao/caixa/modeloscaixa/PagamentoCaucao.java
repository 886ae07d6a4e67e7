/*
 * Reuses PagamentoCheque's fields and checks unchanged, offering only the entry-based constructor.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.model.bean.financeiro.LancamentoBean;

public class PagamentoCaucao extends PagamentoCheque {
	public PagamentoCaucao(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, salvo);
	}
}
