/*
 * Pix payment with pix, date, bank, account and agencia fields. After Pagamento's common checks,
 * isOk requires only the date and the pix field.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoPix extends Pagamento {
	public String pix = null;
	public Date data = null;
	/**
	 * banco, conta and agencia are carried as data; isOk does not require them.
	 */
	public String banco = null;
	public String conta = null;
	public String agencia = null;

	public PagamentoPix(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	public PagamentoPix(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}
		
		// The date is checked with Funcoes.objectIsNull before the pix text. A failure focuses
		// textDataPix and returns false.
		if(Funcoes.objectIsNull(this.data)){
			ScreenUtil.requisitarFoco(caixa.textDataPix);
			return false;
		}
		
		// An empty pix field shows a warning and focuses textPix.
		if(Funcoes.textoVazio(this.pix)){
			Funcoes.mensagem(caixa, "O campo pix deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textPix);
			return false;
		}
		
		return true;
	}
}
