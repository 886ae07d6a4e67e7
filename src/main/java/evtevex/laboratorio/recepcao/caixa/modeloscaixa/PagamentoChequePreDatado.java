/*
 * Pre-dated cheque that keeps all of PagamentoCheque's bank and number checks and adds a required
 * cheque date.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoChequePreDatado extends PagamentoCheque {
	public Date data = null;

	public PagamentoChequePreDatado(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, salvo);
	}

	public PagamentoChequePreDatado(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal){
		// Hands the int codes to PagamentoCheque's int constructor, which boxes them and fixes the
		// situation.
		super(codigoFilial, codigoLancamento, codigoEstacao, contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		// Checked last, so the date warning appears only once banco, agencia, conta and
		// numeroCheque are all filled.
		if (this.data == null) {
			Funcoes.mensagem(caixa, "A data do cheque pré-datado deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textDataPreDatado);
			return false;
		}

		return true;
	}
}
