/*
 * Deposit payment holding the bank, agencia, account and date of the deposit. isOk makes these
 * four fields required after Pagamento's common checks.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoDeposito extends Pagamento {
	public String banco = null;
	public String agencia = null;
	/**
	 * The deposit's account text, not the inherited contaCaixa.
	 */
	public String conta = null;
	public Date data = null;

	public PagamentoDeposito(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	/**
	 * Boxes the codes and fixes the situation to "A".
	 */
	public PagamentoDeposito(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	/**
	 * Uses the same bank-data order as PagamentoCheque, then checks the date instead of a cheque
	 * number. Each failure warns, focuses the matching Caixa field and stops.
	 */
	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		if (Funcoes.textoVazio(this.banco)) {
			Funcoes.mensagem(caixa, "O banco deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textBanco);
			return false;
		}

		if (Funcoes.textoVazio(this.agencia)) {
			Funcoes.mensagem(caixa, "A agência deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textAgencia);
			return false;
		}

		if (Funcoes.textoVazio(this.conta)) {
			Funcoes.mensagem(caixa, "A conta corrente deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textContaCorrente);
			return false;
		}

		// The date failure focuses caixa.textDataPreDatado, the same field
		// PagamentoChequePreDatado uses for its date.
		if (this.data == null) {
			Funcoes.mensagem(caixa, "A data do depósito deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textDataPreDatado);
			return false;
		}

		return true;
	}
}
