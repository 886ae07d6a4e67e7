/*
 * Adds a number and a separate date to Pagamento. isOk requires both once the common checks have
 * passed.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoPromissoria extends Pagamento {
	public String numero = null;
	/**
	 * Hides Pagamento.dataHora. The constructors fill the inherited field, which the common check
	 * reads, while this field starts null and is tested separately in isOk.
	 */
	public Date dataHora = null;

	public PagamentoPromissoria(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	public PagamentoPromissoria(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		if (Funcoes.textoVazio(this.numero)) {
			Funcoes.mensagem(caixa, "O número da promissória deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textNumeroPromissoria);
			return false;
		}

		// Reads this class's own dataHora, so it fails until that field is set, even though
		// super.isOk already passed with the constructor's timestamp. The failure focuses
		// textNumeroPromissoria.
		if (this.dataHora == null) {
			Funcoes.mensagem(caixa, "A data da promissória deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textNumeroPromissoria);
			return false;
		}

		return true;
	}
}
