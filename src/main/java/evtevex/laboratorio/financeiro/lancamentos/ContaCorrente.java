/*
 * Subclass of ContaCorrenteVO whose toString returns the conta text; the copy constructor takes
 * filial, reduzido and conta from another ContaCorrenteVO.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;

class ContaCorrente extends ContaCorrenteVO {
	public ContaCorrente() {
		super();
	}
	
	public ContaCorrente(ContaCorrenteVO conta) {
		setFilial(conta.getFilial());
		setReduzido(conta.getReduzido());
		setConta(conta.getConta());
	}
	public String toString() {
		return getConta();
	}
}
