/*
 * A plain mutable holder for one cash transfer: station, entry and origin codes, total amount,
 * user, payment type, and the card, cheque and promissory-note details. It has no table or column
 * annotations, unlike the annotated VOs elsewhere in this model. Each getter returns the stored
 * field as is, and each setter overwrites it without any checks.
 */
package evtevex.model.vo.financeiro;

import java.util.Date;

public class TransferenciaCaixaVO {

	/**
	 * The three Dates are mutable, and each getter returns the same instance it holds, so changing
	 * a returned Date also changes this object.
	 */
	private Date dataHora, validadeCartao, vencimentoCheque;
	/**
	 * Stored as a binary double, so cent amounts are not exact: adding 0.1 and 0.2 gives
	 * 0.30000000000000004, not 0.3.
	 */
	private double valorTotal;
	/**
	 * Primitive ints start at 0 and cannot be null, so a code that was never set reads back as 0,
	 * the same as a code set to 0.
	 */
	private int codigoEstacao, codigoLancamento, codigoOrigem, bancoCheque;
	/**
	 * Every String starts as null, and the setters store null or empty text just as given.
	 */
	private String agenciaCheque, bandeiraCartao, contaCheque, numeroCartao, numeroCheque,numeroPromissoria,
	tipoPagamento, usuario;

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	
	public Date getValidadeCartao() {
		return validadeCartao;
	}

	public void setValidadeCartao(Date validadeCartao) {
		this.validadeCartao = validadeCartao;
	}

	public Date getVencimentoCheque() {
		return vencimentoCheque;
	}
	
	public void setVencimentoCheque(Date vencimentoCheque) {
		this.vencimentoCheque = vencimentoCheque;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public int getCodigoEstacao() {
		return codigoEstacao;
	}

	public void setCodigoEstacao(int codigoEstacao) {
		this.codigoEstacao = codigoEstacao;
	}

	public int getCodigoLancamento() {
		return codigoLancamento;
	}

	public void setCodigoLancamento(int codigoLancamento) {
		this.codigoLancamento = codigoLancamento;
	}

	public int getCodigoOrigem() {
		return codigoOrigem;
	}

	public void setCodigoOrigem(int codigoOrigem) {
		this.codigoOrigem = codigoOrigem;
	}

	public int getBancoCheque() {
		return bancoCheque;
	}

	public void setBancoCheque(int bancoCheque) {
		this.bancoCheque = bancoCheque;
	}

	public String getAgenciaCheque() {
		return agenciaCheque;
	}

	public void setAgenciaCheque(String agenciaCheque) {
		this.agenciaCheque = agenciaCheque;
	}

	public String getBandeiraCartao() {
		return bandeiraCartao;
	}

	public void setBandeiraCartao(String bandeiraCartao) {
		this.bandeiraCartao = bandeiraCartao;
	}

	public String getContaCheque() {
		return contaCheque;
	}

	public void setContaCheque(String contaCheque) {
		this.contaCheque = contaCheque;
	}

	public String getNumeroCartao() {
		return numeroCartao;
	}

	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
	}

	public String getNumeroCheque() {
		return numeroCheque;
	}

	public void setNumeroCheque(String numeroCheque) {
		this.numeroCheque = numeroCheque;
	}

	public String getNumeroPromissoria() {
		return numeroPromissoria;
	}

	public void setNumeroPromissoria(String numeroPromissoria) {
		this.numeroPromissoria = numeroPromissoria;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPAgamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

}
