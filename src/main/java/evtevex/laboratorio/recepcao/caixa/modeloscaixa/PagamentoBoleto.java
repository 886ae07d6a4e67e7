/*
 * Boleto payment that inherits all of Pagamento's data and checks and adds a document text and a
 * due date. Both constructors fix the situation to "A".
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoBoleto extends Pagamento {
	public String documento = "";
	public Date data = null;

	public PagamentoBoleto(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	/**
	 * Boxes the int codes for Pagamento's Integer parameters, so a -1 passed here still fails
	 * isOk.
	 */
	public PagamentoBoleto(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	/**
	 * After the common checks, only the due date is required. documento is not validated and
	 * starts as an empty string.
	 */
	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		if (this.data == null) {
			Funcoes.mensagem(caixa, "A data de vencimento deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textVencimentoBoleto);
			return false;
		}
		return true;
	}
}
