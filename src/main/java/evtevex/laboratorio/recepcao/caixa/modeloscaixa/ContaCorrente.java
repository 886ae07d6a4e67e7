/*
 * Wraps a ContaCorrenteVO and forwards reduzido, conta and filial reads and writes to it. Edits
 * made through this wrapper and through the VO returned by getContaCorrente change the same
 * object.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;

public class ContaCorrente {
	ContaCorrenteVO conta = null;

	public ContaCorrente() {
		conta = new ContaCorrenteVO();
	}

	/**
	 * Keeps the given VO itself rather than a copy. A null argument makes each delegating method
	 * and toString throw NullPointerException.
	 */
	public ContaCorrente(ContaCorrenteVO conta) {
		this.conta = conta;
	}

	public void setReduzido(Integer reduzido) {
		conta.setReduzido(reduzido);
	}

	public int getReduzido() {
		return conta.getReduzido();
	}

	public void setConta(String conta) {
		this.conta.setConta(conta);
	}

	public String getConta() {
		return conta.getConta();
	}

	public void setFilial(FilialVO filial) {
		conta.setFilial(filial);
	}

	public FilialVO getFilial() {
		return conta.getFilial();
	}

	public ContaCorrenteVO getContaCorrente() {
		return conta;
	}

	@Override
	public String toString() {
		return conta.getConta();
	}
}
