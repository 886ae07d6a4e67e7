/*
 * Adds private nome, setor and autorizadoPor fields, reached through getters and setters rather
 * than as public fields like the other payment classes. isOk requires all three after Pagamento's
 * common checks.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.util.Date;

public class PagamentoFuncionario extends Pagamento {
	/**
	 * All three start null, so a payment built by either constructor fails isOk until the setters
	 * are called.
	 */
	private String nome = null;
	private String setor = null;
	private String autorizadoPor = null;

	public PagamentoFuncionario(LancamentoBean lancamento, boolean salvo) {
		super(lancamento, "A", salvo);
	}

	public PagamentoFuncionario(int codigoFilial, int codigoLancamento, int codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		super(Integer.valueOf(codigoFilial), Integer.valueOf(codigoLancamento), Integer.valueOf(codigoEstacao), contaCaixa, usuario, dataHora, tipoLancamento, tipoPagamento, "A", valor, salvo, codigoNotaFiscal, numeroNotaFiscal, serieNotaFiscal);
	}

	/**
	 * Checks nome, then setor, then autorizadoPor, and stops at the first empty one. Each failure
	 * shows a warning, focuses a Caixa field and returns false.
	 */
	public boolean isOk(Caixa caixa) {
		if (!super.isOk(caixa)) {
			return false;
		}

		if (Funcoes.textoVazio(this.nome)) {
			Funcoes.mensagem(caixa, "O nome do funcionário deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textNomeFuncionario);
			return false;
		}

		if (Funcoes.textoVazio(this.setor)) {
			Funcoes.mensagem(caixa, "O nome do funcionário deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textNomeFuncionario);
			return false;
		}

		if (Funcoes.textoVazio(this.autorizadoPor)) {
			Funcoes.mensagem(caixa, "O nome do funcionário deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.textNomeFuncionario);
			return false;
		}

		return true;
	}

	/**
	 * The setters store text as given; whether a value counts as empty is decided only later, by
	 * Funcoes.textoVazio in isOk.
	 */
	public String getNome() {
		return this.nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSetor() {
		return this.setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getAutorizadoPor() {
		return this.autorizadoPor;
	}

	public void setAutorizadoPor(String autorizadoPor) {
		this.autorizadoPor = autorizadoPor;
	}
}
