/*
 * Represents one payer of a set of payments. The name, CPF, paid value, invoice code, invoice
 * number and entry code are copied from a PagamentoBasico, and that payment is kept in pagamentos.
 * Either constructor starts the list with that single payment, and more can be added through the
 * list returned by getPagamentos. equals compares name, CPF, invoice code and value, so payers
 * built from different payments can be matched as the same one.
 */
package evtevex.laboratorio.financeiro.faturamento;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PagadorBasico {

    private String nomePagador = null;
    private String cpfPagador = null;
    private Integer codigoNotaFiscal = null;
    private BigDecimal valorPago = null;
    private Long numeroNotaFiscal = null;
    private Integer codigoLancamento = null;
    /**
     * Set only through setRequisicao. Both constructors leave it null.
     */
    private RequisicaoBasica requisicao = null;
    /**
     * Stays null when the second constructor receives a null payment.
     */
    private ArrayList<PagamentoBasico> pagamentos = null;


    /**
     * The value comes from the argument rather than from pgto, so it may differ from the payment's
     * own amount. pgto must not be null, because its getters are called directly.
     */
    public PagadorBasico(String nomePagador, String cpfPagador, BigDecimal valorPago, PagamentoBasico pgto) {
        this.nomePagador = nomePagador;
        this.cpfPagador = cpfPagador;
        this.valorPago = valorPago;

        this.codigoNotaFiscal = pgto.getCodigoNotaFiscal();
        this.numeroNotaFiscal = pgto.getNumeroNotaFiscal();
        this.codigoLancamento = pgto.getCodigoLancamento();

        if (this.pagamentos == null) {
            this.pagamentos = new ArrayList<PagamentoBasico>();
        }

        this.pagamentos.add(pgto);
    }

    /**
     * A null payment leaves every field null, and such a payer is never equal to another.
     */
    public PagadorBasico(PagamentoBasico pgto){
        if(pgto != null){
            nomePagador = pgto.getNomePagador();
            cpfPagador = pgto.getCpfPagador();
            valorPago = pgto.getValorPagamento();
            codigoNotaFiscal = pgto.getCodigoNotaFiscal();
            numeroNotaFiscal = pgto.getNumeroNotaFiscal();
            codigoLancamento = pgto.getCodigoLancamento();

            if(pagamentos == null)
                pagamentos = new ArrayList<PagamentoBasico>();
            pagamentos.add(pgto);
        }
    }

     /**
      * Two payers are equal when name and CPF match ignoring case, the note codes match, and the
      * values are the same amount whatever their scale, so 10.4 and 10.40 compare as equal and
      * 10.40 and 10.90 do not. A payer whose note code is null is never equal to anything.
      */
     @Override
     public boolean equals(Object obj){
         // Besides the rules above, the other payer's name and CPF must be non-null, while a null
         // name or CPF on this side makes equalsIgnoreCase return false. Two null values count as
         // equal, but one null value against a non-null one does not.
         if((obj != null) && (obj instanceof PagadorBasico)){
            PagadorBasico aux = (PagadorBasico)obj;
            if( (codigoNotaFiscal != null) && (aux != null) 
                 && (aux.getNomePagador() !=null) && (aux.cpfPagador !=null)
                 && (aux.nomePagador.equalsIgnoreCase(nomePagador))
                 && (aux.cpfPagador.equalsIgnoreCase(cpfPagador))
                 && ((codigoNotaFiscal != null) || (aux.codigoNotaFiscal == null))
                 && ((aux.codigoNotaFiscal != null) || (codigoNotaFiscal == null))
                 && ( ((aux.codigoNotaFiscal == null) && (codigoNotaFiscal == null))
                       || (aux.codigoNotaFiscal.intValue() == codigoNotaFiscal.intValue()))
                 && ((valorPago != null) || (aux.valorPago == null))
                 && ((aux.valorPago != null) || (valorPago == null))
                 && ( ((aux.valorPago == null) && (valorPago == null))
                       || (aux.valorPago.compareTo(valorPago) == 0)) ){
                return true;
            }
         }
         return false;

     }

     @Override
     public String toString(){
         // Only the name is shown when the payer is turned into text. The name is null for a payer
         // built from a null payment.
         return nomePagador;
     }

    public Integer getCodigoLancamento() {
        return codigoLancamento;
    }

    public void setCodigoLancamento(Integer codigoLancamento) {
        this.codigoLancamento = codigoLancamento;
    }

    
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

    public Integer getCodigoNotaFiscal() {
        return codigoNotaFiscal;
    }

    public void setCodigoNotaFiscal(Integer codigoNotaFiscal) {
        this.codigoNotaFiscal = codigoNotaFiscal;
    }

    public BigDecimal getValorPago() {
        return valorPago;
    }

    public void setValorPago(BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    public RequisicaoBasica getRequisicao() {
        return requisicao;
    }

    public void setRequisicao(RequisicaoBasica requisicao) {
        this.requisicao = requisicao;
    }

    /**
     * Returns the list itself, so payments the caller adds to it belong to this payer.
     */
    public ArrayList<PagamentoBasico> getPagamentos() {
        return pagamentos;
    }

    public void setPagamentos(ArrayList<PagamentoBasico> pagamentos) {
        this.pagamentos = pagamentos;
    }

    public Long getNumeroNotaFiscal() {
        return numeroNotaFiscal;
    }

    public void setNumeroNotaFiscal(Long numeroNotaFiscal) {
        this.numeroNotaFiscal = numeroNotaFiscal;
    }

    
}
