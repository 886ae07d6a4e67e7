/*
 * Card payment with brand, number and expiry fields. isOk adds a required brand and a number check
 * that applies only when the number and the expiry are both filled.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoCartao extends Pagamento {
	public String bandeira = null;
	public String numero = null;
	public Date validade = null;

	public PagamentoCartao(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	public PagamentoCartao(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		// The brand is checked first, so validaCartaoCredito never receives an empty brand.
		if (Funcoes.textoVazio(this.bandeira)) {
			Funcoes.mensagem(caixa, "A bandeira do cartão deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.comboBandeira);
			return false;
		}

		// O número só é validado quando número e validade foram informados.
		if (!((Funcoes.textoVazio(this.numero)) || (this.validade == null) || Funcoes.validaCartaoCredito(this.numero, this.bandeira))) {
			Funcoes.mensagem(caixa, "O cartão é inválido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.comboBandeira);
			return false;
		}

		return true;
	}
}
