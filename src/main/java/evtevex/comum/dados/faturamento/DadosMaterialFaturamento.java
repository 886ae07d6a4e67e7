package evtevex.comum.dados.faturamento;

import java.math.BigDecimal;

/**
 * Material cobrado na fatura de um exame: valor unitário e quantidade em BigDecimal.
 */
public class DadosMaterialFaturamento {

    private int codigo;
    private String descricao;
    private BigDecimal valor;
    private BigDecimal quantidade;
    // parte do valor cobrada no balcão (percentual balcão do convênio)
    private BigDecimal valorDiferencaBalcao;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public void setValorDiferencaBalcao(BigDecimal valorDiferencaBalcao) {
        this.valorDiferencaBalcao = valorDiferencaBalcao;
    }
}
