/*
 * Holds one payment taken at the Caixa, built either from a LancamentoBean or from loose values.
 * The payment-kind subclasses here call isOk through super and add their own required fields only
 * after these common checks pass. isOk shows the first gap it finds to the user. As a side effect
 * it fills an empty amount from the Caixa's outstanding balance, so it must run before valor is
 * read.
 */
package evtevex.laboratorio.recepcao.caixa.modeloscaixa;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.Date;

public class Pagamento {
	/**
	 * -1 marks an unset branch and isOk rejects it; codigoEstacao uses the same sentinel. Both
	 * must be non-null, because isOk unboxes them with intValue.
	 */
	public Integer codigoFilial = Integer.valueOf(-1);
	public Integer codigoLancamento = Integer.valueOf(-1);
	public Integer codigoEstacao = Integer.valueOf(-1);
	public ContaCorrente contaCaixa = null;
	public String usuario = null;
	public Date dataHora = null;
	public String tipoLancamento = null;
	public String tipoPagamento = null;
	public Double valor = null;
	public boolean salvo;
	public int tipoApropriacao = -1;
	public String situacao = null;

	public String codigoNotaFiscal;
	public String numeroNotaFiscal;
	public String serieNotaFiscal;

	public String numeroRpsNotaFiscal;
	public String situacaoNotaFiscal;

	public boolean adicionado;
	public MotivoCancelamentoVO motivoEstornado;

	public LancamentoBean lancamento = null;
	public LancamentoBean lancamentoDestino = null;

	/**
	 * Copies the entry's data into this payment. The entry's filial, estacao and usuario must be
	 * non-null, since their codes are read without checks, while contaCorrente and notaFiscal may
	 * be null.
	 */
	public Pagamento(LancamentoBean lancamento, String situacao, boolean salvo) {
		// Builds a new ContaCorrente around a fresh VO and copies only reduzido and conta into it.
		// As a result, contaCaixa is never null after this constructor and its filial stays unset.
		ContaCorrente conta = new ContaCorrente();
		conta.setReduzido(lancamento.getContaCorrente() == null ? null : lancamento.getContaCorrente().getReduzido());
		conta.setConta(lancamento.getContaCorrente() == null ? null : lancamento.getContaCorrente().getConta());
		this.valor = lancamento.getValorTotal();
		this.codigoFilial = lancamento.getFilial().getCodigo();
		this.codigoLancamento = lancamento.getCodigo();
		this.codigoEstacao = lancamento.getEstacao().getCodigo();
		this.usuario = lancamento.getUsuario().getCodigo();
		this.dataHora = lancamento.getDataHora();
		this.tipoLancamento = lancamento.getTipo();
		this.tipoPagamento = lancamento.getTipoPagamento();
		this.contaCaixa = conta;

		// Each invoice field is filled only when the invoice and that member are both present, and
		// is null otherwise. The series takes the series' codigo instead of a toString;
		// codigoNotaFiscal alone drives isNotaFiscalGerada.
		this.codigoNotaFiscal = (lancamento.getNotaFiscal() == null || lancamento.getNotaFiscal().getCodigo() == null) ? null : lancamento.getNotaFiscal().getCodigo().toString();
		this.numeroNotaFiscal = (lancamento.getNotaFiscal() == null || lancamento.getNotaFiscal().getNumero() == null) ? null : lancamento.getNotaFiscal().getNumero().toString();
		this.numeroRpsNotaFiscal = (lancamento.getNotaFiscal() == null || lancamento.getNotaFiscal().getNumeroRps() == null) ? null : lancamento.getNotaFiscal().getNumeroRps().toString();
		this.situacaoNotaFiscal = (lancamento.getNotaFiscal() == null || lancamento.getNotaFiscal().getSituacao() == null) ? null : lancamento.getNotaFiscal().getSituacao().toString();
		this.serieNotaFiscal = (lancamento.getNotaFiscal() == null || lancamento.getNotaFiscal().getSerie() == null) ? null : lancamento.getNotaFiscal().getSerie().getCodigo();

		this.situacao = situacao;
		this.salvo = salvo;
		// Only this constructor sets lancamentoDestino. The value-based constructor leaves it,
		// numeroRpsNotaFiscal and situacaoNotaFiscal null.
		this.lancamentoDestino = lancamento.getLancamentoDestinoTransferencia();
		this.tipoApropriacao = 4;
	}

	/**
	 * valor arrives as a primitive and is boxed, so it is never null here, but a 0.0 still
	 * triggers the balance fallback in isOk.
	 */
	public Pagamento(Integer codigoFilial, Integer codigoLancamento, Integer codigoEstacao, ContaCorrente contaCaixa, String usuario, Date dataHora, String tipoLancamento, String tipoPagamento, String situacao, double valor, boolean salvo, String codigoNotaFiscal, String numeroNotaFiscal, String serieNotaFiscal) {
		this.valor = Double.valueOf(valor);

		this.codigoFilial = codigoFilial;
		this.codigoLancamento = codigoLancamento;
		this.codigoEstacao = codigoEstacao;
		this.contaCaixa = contaCaixa;
		this.usuario = usuario;
		this.dataHora = dataHora;
		this.tipoLancamento = tipoLancamento;
		this.tipoPagamento = tipoPagamento;
		this.situacao = situacao;
		this.codigoNotaFiscal = codigoNotaFiscal;
		this.numeroNotaFiscal = numeroNotaFiscal;
		this.serieNotaFiscal = serieNotaFiscal;

		this.salvo = salvo;
		this.tipoApropriacao = 4;
	}

	/**
	 * True whenever codigoNotaFiscal is set, whatever the number or series fields hold.
	 */
	public boolean isNotaFiscalGerada() {
		if (this.codigoNotaFiscal == null) {
			return false;
		}

		return true;
	}

	/**
	 * Runs the checks in a fixed order, shows a single message and returns false at the first
	 * failure. Gaps in branch, station, date, situation and the two types go to ErrorLogger on the
	 * Laboratorio instance. A missing cash account instead warns on the Caixa and focuses its
	 * combo, the same style the subclass checks use.
	 */
	public boolean isOk(Caixa caixa) {
		if (this.codigoFilial.intValue() == -1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Filial não preenchida - Pagamento. ", null);
			return false;
		}

		if (this.codigoEstacao.intValue() == -1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Estação não preenchida - Pagamento. ", null);

			return false;
		}

		if (this.contaCaixa == null) {
			Funcoes.mensagem(caixa, "A conta caixa deve ser selecionada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(caixa.comboCaixa);
			return false;
		}

		if (this.dataHora == null) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Data/hora não preenchida - Pagamento. ", null);

			return false;
		}

		if (this.situacao == null) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Situação não preenchida - Pagamento. ", null);

			return false;
		}

		if (Funcoes.textoVazio(this.tipoLancamento)) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Tipo de lançamento não preenchido - Pagamento. ", null);

			return false;
		}

		if (Funcoes.textoVazio(this.tipoPagamento)) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Tipo de pagamento não preenchido - Pagamento. ", null);

			return false;
		}

		// Sem valor informado, assume o restante a receber no caixa.
		if ((this.valor == null) || (this.valor.doubleValue() == 0.0D)) {
			// Example: with a total of 150.00 and 100.00 received, valor becomes 50.00. A negative
			// valor is left unchanged, and this step runs only after every earlier check has
			// passed.
			this.valor = Double.valueOf(caixa.getValorTotal() - caixa.getValorRecebido());
		}
		return true;
	}

	public void setSalvo(boolean salvo) {
		this.salvo = salvo;
	}
}
