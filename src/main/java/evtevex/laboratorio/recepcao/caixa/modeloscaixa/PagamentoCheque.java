/*
 * Cheque payment that, after Pagamento's common checks, requires banco, agencia, conta and
 * numeroCheque in that order. PagamentoChequePreDatado and PagamentoCaucao reuse these fields and
 * checks.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

/**
 * Pagamento em cheque; também é a classe pai do cheque pré-datado.
 */

public class PagamentoCheque extends Pagamento {
	public String banco = null;
	public String agencia = null;
	/**
	 * The cheque's account text, separate from the inherited contaCaixa that the common checks
	 * test.
	 */
	public String conta = null;
	public String numeroCheque = null;

	public PagamentoCheque(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	/**
	 * Converts the int codes to Integer and passes the fixed situation "A".
	 * PagamentoChequePreDatado calls this constructor with its raw ints.
	 */
	public PagamentoCheque(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	/**
	 * Each empty field shows one warning and stops the check. The first three failures also move
	 * focus to their field, while a missing cheque number only shows the warning.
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

		if (Funcoes.textoVazio(this.numeroCheque)) {
			Funcoes.mensagem(caixa, "O número do cheque deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		return true;
	}
}
