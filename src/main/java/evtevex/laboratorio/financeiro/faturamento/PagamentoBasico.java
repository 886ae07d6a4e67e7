/*
 * Holds one payment entry exactly as given to its constructor. This covers the entry and station
 * codes, the date, type, account description, user and amount, and the linked invoice's code,
 * number, RPS, series and situation. It also holds the payer's name and CPF and
 * reduzidoContaCorrente. Nothing is validated or derived, and each field has a plain getter and
 * setter. PagadorBasico reads the payer, amount and invoice fields from it to build and match
 * payers.
 */
package evtevex.laboratorio.financeiro.faturamento;

import java.math.BigDecimal;
import java.util.Date;

public class PagamentoBasico {

    private Integer codigoLancamento = null;
    private Integer codigoEstacao = null;
    private Date dataPagamento = null;
    private String tipoPagamento = null;
    private String descricaoContaPagamento = null;
    private String usuarioPagamento = null;
    /**
     * Copied into PagadorBasico as the paid value only by its single-argument constructor.
     */
    private BigDecimal valorPagamento = null;
    /**
     * A payer built from a payment whose invoice code is null never equals any other payer.
     */
    private Integer codigoNotaFiscal = null;
    private Long numeroNotaFiscal = null;
    private Long rpsNotaFiscal = null;
    private String serieNotaFiscal = null;
    private String nomePagador = null;
    private String cpfPagador = null;
    private Integer reduzidoContaCorrente = null;
    /**
     * Kept as given; nothing here checks its value.
     */
    private String situacaoNotaFiscal = null;


    /**
     * Parameters are matched by position, and several neighbours share a type. The entry and
     * station codes are both Integer, the number and RPS are both Long, and the name and CPF are
     * both String, so swapping them still compiles but stores the values in the wrong fields.
     */
    public PagamentoBasico( Integer codigoLancamento,
                            Integer codigoEstacao,
                            Date dataPagamento,
                            String tipoPagamento,
                            String descricaoContaPagamento,
                            String usuarioPagamento,
                            BigDecimal valorPagamento,
                            Integer codigoNotaFiscal,
                            Long numeroNotaFiscal,
                            Long rpsNotaFiscal,
                            String serieNotaFiscal,
                            String nomePagador,
                            String cpfPagador,
                            Integer reduzidoContaCorrente,
                            String situacaoNotaFiscal ){
        this.codigoLancamento = codigoLancamento;
        this.codigoEstacao = codigoEstacao;
        this.dataPagamento = dataPagamento;
        this.tipoPagamento = tipoPagamento;
        this.descricaoContaPagamento = descricaoContaPagamento;
        this.usuarioPagamento = usuarioPagamento;
        this.valorPagamento = valorPagamento;
        // The assignment order differs from the parameter order, but each parameter goes to the
        // field of the same name.
        this.numeroNotaFiscal = numeroNotaFiscal;
        this.rpsNotaFiscal = rpsNotaFiscal;
        this.codigoNotaFiscal = codigoNotaFiscal;
        this.serieNotaFiscal = serieNotaFiscal;
        this.nomePagador = nomePagador;
        this.cpfPagador = cpfPagador;
        this.reduzidoContaCorrente = reduzidoContaCorrente;
        this.situacaoNotaFiscal = situacaoNotaFiscal;

    }


    /**
     * Read by both PagadorBasico constructors.
     */
    public Integer getCodigoLancamento() {
        return codigoLancamento;
    }

    public void setCodigoLancamento(Integer codigoLancamento) {
        this.codigoLancamento = codigoLancamento;
    }

    public Integer getCodigoEstacao() {
        return codigoEstacao;
    }

    public void setCodigoEstacao(Integer codigoEstacao) {
        this.codigoEstacao = codigoEstacao;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * payment.
     */
    public Date getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public String getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public String getDescricaoContaPagamento() {
        return descricaoContaPagamento;
    }

    public void setDescricaoContaPagamento(String descricaoContaPagamento) {
        this.descricaoContaPagamento = descricaoContaPagamento;
    }

    public String getUsuarioPagamento() {
        return usuarioPagamento;
    }

    public void setUsuarioPagamento(String usuarioPagamento) {
        this.usuarioPagamento = usuarioPagamento;
    }

    /**
     * Read by PagadorBasico when it takes the paid value from the payment.
     */
    public BigDecimal getValorPagamento() {
        return valorPagamento;
    }

    public void setValorPagamento(BigDecimal valorPagamento) {
        this.valorPagamento = valorPagamento;
    }

    /**
     * Copied by both PagadorBasico constructors and decisive in PagadorBasico equality.
     */
    public Integer getCodigoNotaFiscal() {
        return codigoNotaFiscal;
    }

    public void setCodigoNotaFiscal(Integer codigoNotaFiscal) {
        this.codigoNotaFiscal = codigoNotaFiscal;
    }

    /**
     * Copied by both PagadorBasico constructors, but it plays no part in equality.
     */
    public Long getNumeroNotaFiscal() {
        return numeroNotaFiscal;
    }

    public void setNumeroNotaFiscal(Long numeroNotaFiscal) {
        this.numeroNotaFiscal = numeroNotaFiscal;
    }

    public Long getRpsNotaFiscal() {
        return rpsNotaFiscal;
    }

    public void setRpsNotaFiscal(Long rpsNotaFiscal) {
        this.rpsNotaFiscal = rpsNotaFiscal;
    }

    public String getSerieNotaFiscal() {
        return serieNotaFiscal;
    }

    public void setSerieNotaFiscal(String serieNotaFiscal) {
        this.serieNotaFiscal = serieNotaFiscal;
    }

    /**
     * Read by PagadorBasico's single-argument constructor. The other constructor takes the name as
     * a separate argument.
     */
    public String getNomePagador() {
        return nomePagador;
    }

    public void setNomePagador(String nomePagador) {
        this.nomePagador = nomePagador;
    }

    public String getCpfPagador() {
        return cpfPagador;
    }

    public void setCpfPagador(String cpfPagador) {
        this.cpfPagador = cpfPagador;
    }

    public Integer getReduzidoContaCorrente() {
        return reduzidoContaCorrente;
    }

    public void setReduzidoContaCorrente(Integer reduzidoContaCorrente) {
        this.reduzidoContaCorrente = reduzidoContaCorrente;
    }

    public String getSituacaoNotaFiscal() {
        return situacaoNotaFiscal;
    }

    public void setSituacaoNotaFiscal(String situacaoNotaFiscal) {
        this.situacaoNotaFiscal = situacaoNotaFiscal;
    }

}
