/*
 * Holds the values read from one det item of an imported invoice XML: product code, description,
 * quantity, unit price, total taxes and ICMS amounts.
 */
package evtevex.laboratorio.estoque.pedido;

import java.math.BigDecimal;

public class ItemNotaFiscalEntradaDTO {

    /**
     * The parser rejects the whole invoice when this is empty.
     */
    private String cProd;

    /**
     * Kept as BigDecimal and parsed from text with line breaks removed and trimmed; the other
     * amounts are Double.
     */
    private BigDecimal vTotTrib;

    private String descricaoProduto;

    private Double quantidadeProduto;

    private Double valorUnitario;

    /**
     * Set only from an ICMS00 group, like percentualIcms, so both stay null for items under any
     * other ICMS group.
     */
    private Double valorIcms;

    private Double percentualIcms;

    public String getcProd() {
        return cProd;
    }

    public void setcProd(String cProd) {
        this.cProd = cProd;
    }

    public BigDecimal getvTotTrib() {
        return vTotTrib;
    }

    public void setvTotTrib(BigDecimal vTotTrib) {
        this.vTotTrib = vTotTrib;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public Double getValorIcms() {
        return valorIcms;
    }

    public void setValorIcms(Double valorIcms) {
        this.valorIcms = valorIcms;
    }

    public Double getQuantidadeProduto() {
        return quantidadeProduto;
    }

    public void setQuantidadeProduto(Double quantidadeProduto) {
        this.quantidadeProduto = quantidadeProduto;
    }

    public Double getPercentualIcms() {
        return percentualIcms;
    }

    public void setPercentualIcms(Double percentualIcms) {
        this.percentualIcms = percentualIcms;
    }

}
